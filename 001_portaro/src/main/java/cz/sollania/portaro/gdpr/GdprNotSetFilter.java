/*
 * Blocks a request with UserPreferenceNotSetException when the request matches the configured
 * matcher, someone is logged in, and that user still has to set the anonymization-time preference.
 * Otherwise the request passes down the filter chain unchanged. The exception carries a coded
 * message and the preference id, so a later handler can tell the client which preference to set.
 */
package cz.sollania.portaro.gdpr;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.prefs.UserPrefAccessor;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.security.web.util.matcher.RequestMatcher;

@AllArgsConstructor
public class GdprNotSetFilter implements Filter {
    /**
     * Matches paths such as "/users/42/preferences", and also allows a sign or a decimal part as
     * in "/users/-1.5/preferences". String.matches needs the whole path to match, so the path must
     * end right after "preferences".
     */
    private static final String USER_PREFERENCES_URI_REGEX = "^\\/users\\/[-+]?[0-9]*[.,]?[0-9]+\\/preferences";
    @NonNull
    private final RequestMatcher requestMatcher;
    @NonNull
    private final UserPrefAccessor userPrefAccessor;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> showAnonymizationQuestionDialog;
    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) req;
        // The conditions short-circuit, so getCurrentAuth is only called once isPresent has
        // confirmed an authentication exists.
        if (requestMatcher.matches(httpServletRequest)
                && authenticationHolder.isPresent()
                && userDoesntHaveSetGDPR(httpServletRequest, authenticationHolder.getCurrentAuth())) {
            // Thrown instead of calling the chain, so nothing downstream of this filter runs for
            // the request.
            throw new UserPreferenceNotSetException(
                    Texts.ofMessageCoded("registrace.gdpr.nastavitGdpr"),
                    List.of(UserPrefAccessor.ANONYMIZATION_TIME.getId())
            );
        }
        chain.doFilter(req, res);
    }

    private boolean userDoesntHaveSetGDPR(HttpServletRequest request, UserAuthentication userAuthentication) {
        // Order keeps the cheap checks first: the department is resolved and the preference is
        // loaded only for an evided, active Person. The final path check lets the user through to
        // the page where the preference is set, so they are not blocked from fixing it.
        return userAuthentication.isEvided()
                && userAuthentication.getActiveUser() instanceof Person
                && userAuthentication.getActiveUser().isActive()
                && showAnonymizationQuestionDialog.getOn(currentDepartmentWebResolver.resolve(request))
                && userPrefAccessor.getEffectiveValue(UserPrefAccessor.ANONYMIZATION_TIME, userAuthentication.getActiveUser()) == null
                && !UrlUtils.getPublicRequestPathInfo(request).matches(USER_PREFERENCES_URI_REGEX);//user wants to redirect to his preferences
    }
}
