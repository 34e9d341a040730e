/*
 * Spring MVC interceptor that, before each handled request, resolves a WebClientRequest from the
 * servlet request and saves it. Any failure is logged and swallowed, and preHandle always returns
 * true, so recording the request can never block or alter request handling.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.web.client.WebClientRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;

@AllArgsConstructor
public class ClientRequestCreatingInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(ClientRequestCreatingInterceptor.class);

    @NonNull
    private final WebResolver<WebClientRequest> webClientRequestWebResolver;
    @NonNull
    private final Saver<WebClientRequest, ?> clientRequestSaver;

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response,
                             Object handler) {
        try {
            evideClient(request);
        } catch (Exception ex) {
            log.error("Error while SessionClientInterceptor preHandle", ex);
        }
        // Returning true lets the handler chain continue even when resolving or saving threw.
        return true;
    }

    /**
     * Synchronized on the interceptor instance, so resolve-and-save runs for one request at a time
     * across all threads that share this bean.
     */
    private synchronized void evideClient(@NonNull HttpServletRequest request) {
        final WebClientRequest clientRequest = webClientRequestWebResolver.resolve(request);
        clientRequestSaver.save(clientRequest);
    }
}
