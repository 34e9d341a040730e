/*
 * Lets Spring MVC handler methods declare a ClientSession parameter and fills it from the
 * repository, using the id of the current HTTP session as the key. supportsParameter selects the
 * parameter and resolveArgument looks the session up. The argument is null when no session exists
 * or when the repository knows none for it.
 */
package cz.sollania.portaro.util.logging;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@RequiredArgsConstructor
public class ClientSessionWebArgumentResolver implements HandlerMethodArgumentResolver {

    @NonNull
    private final ClientSessionRepository clientSessionRepository;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // This is an exact class comparison, so a parameter typed as a subtype or supertype of
        // ClientSession is not handled here.
        return parameter.getParameterType() == ClientSession.class;
    }

    @Override
    public Object resolveArgument(@NonNull MethodParameter param, ModelAndViewContainer mavContainer, NativeWebRequest request, WebDataBinderFactory binderFactory) {
        HttpServletRequest httpServletRequest = Objects.requireNonNull(request.getNativeRequest(HttpServletRequest.class));

        // Passing false stops the lookup from creating a new session just to search for one.
        HttpSession session = httpServletRequest.getSession(false);

        if (session == null) {
            return null;
        }

        ClientSession clientSession = clientSessionRepository.getByHttpSessionId(session.getId()).orElse(null);
        return clientSession;
    }
}
