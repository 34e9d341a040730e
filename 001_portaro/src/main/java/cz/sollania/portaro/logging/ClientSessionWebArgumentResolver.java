/*
 * Lets Spring MVC handler methods declare a ClientSession parameter and receive the active session
 * that matches the request's servlet session. Only parameters whose declared type is exactly
 * ClientSession are matched, not subtypes.
 */
package cz.sollania.portaro.logging;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@AllArgsConstructor
public class ClientSessionWebArgumentResolver implements HandlerMethodArgumentResolver {

    @NonNull
    private final ClientSessionRepository clientSessionRepository;

    @Override
    public boolean supportsParameter(final MethodParameter parameter) {
        return parameter.getParameterType() == ClientSession.class;
    }

    @Override
    public Object resolveArgument(@NonNull final MethodParameter param, final ModelAndViewContainer mavContainer, final NativeWebRequest request, final WebDataBinderFactory binderFactory) {
        final HttpServletRequest httpServletRequest = Objects.requireNonNull(request.getNativeRequest(HttpServletRequest.class));
        // getSession(false) avoids creating a servlet session just to resolve an argument; with no
        // session the handler receives null.
        final HttpSession session = httpServletRequest.getSession(false);
        if (session == null) {
            return null;
        }
        // The handler also receives null when the repository holds no active session for this
        // session id.
        return clientSessionRepository.getByHttpSessionId(session.getId()).orElse(null);
    }
}
