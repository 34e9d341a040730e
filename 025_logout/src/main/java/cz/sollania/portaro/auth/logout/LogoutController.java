/*
 * Serves the /logout endpoint: it reads the current authentication once, passes it with the
 * request and response to each registered logouter in the order added, then answers with a JSON
 * success body or a redirect to the site root. Logouters are registered after construction, so
 * until one is added the endpoint only renders the response.
 */
package cz.sollania.portaro.auth.logout;

import cz.sollania.portaro.auth.AuthenticationProvider;
import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.web.GenericController;
import cz.sollania.portaro.web.ResponseEntityHttpResponseWriter;
import cz.sollania.portaro.web.ResponseHelper;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/logout")
@RequiredArgsConstructor
@Slf4j
public class LogoutController extends GenericController {

    @NonNull
    private final List<Logouter> logouters = new ArrayList<>();
    @NonNull
    private final AuthenticationProvider authenticationHolder;
    @NonNull
    private final ResponseEntityHttpResponseWriter responseEntityHttpResponseWriter;

    /**
     * Returns this so registrations can be chained; adding the same logouter twice makes it run
     * twice.
     */
    public LogoutController addLogouter(Logouter logouter) {
        logouters.add(logouter);
        return this;
    }

    @RequestMapping
    public void logout(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Read before any logouter runs, so every handler gets the same authentication even after
        // one clears the holder.
        CompositeSuccessAuthentication auth = authenticationHolder.getAuthentication();
        log.debug("Logging out user {} and transferring to logout destination", auth);
        logouters.forEach(handler -> handler.logout(request, response, auth));
        renderView(request, response);
    }

    public void renderView(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // JSON clients get 200 with a finished-action body; other requests are sent to "/".
        if (ResponseHelper.isRequestForJson(request)) {
            responseEntityHttpResponseWriter.write(response, ResponseEntity.ok(FinishedActionResponse.ok()));
        } else {
            response.sendRedirect("/");
        }
    }
}
