/*
 * Spring MVC argument resolver that supplies the current authentication's active user.
 */
package cz.sollania.portaro.auth.current;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Fills parameters annotated with {@link ActiveUser} with the active user of the current
 * authentication.
 */
@RequiredArgsConstructor
public class ActiveUserWebArgumentResolver implements WebArgumentResolver {

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @Override
    public Object resolveArgument(@NonNull MethodParameter methodParameter, @NonNull NativeWebRequest webRequest) {
        // Both conditions must hold. For example, a parameter declared as User or Object
        // qualifies, because User can be assigned to it, while a parameter of a subtype of User
        // does not. Anything else is left to other resolvers.
        if (!methodParameter.hasParameterAnnotation(ActiveUser.class) || !methodParameter.getParameterType().isAssignableFrom(User.class)) {
            return UNRESOLVED;
        }
        // Read from the holder on each call, so the value is the user of the authentication at the
        // time of the call.
        return authenticationHolder.getCurrentAuth().getActiveUser();
    }
}
