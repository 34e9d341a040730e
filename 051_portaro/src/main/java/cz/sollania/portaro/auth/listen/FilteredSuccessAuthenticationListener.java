package cz.sollania.portaro.auth.listen;

import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Preda prihlaseni dal jen tehdy, je-li nektereho z povolenych typu. Kolekce typu se cte az pri
 * kazdem prihlaseni, takze typy pridane do ni pozdeji (konfiguracemi zpusobu prihlaseni) plati take.
 */
@RequiredArgsConstructor
public class FilteredSuccessAuthenticationListener implements SuccessAuthenticationListener {

    @NonNull private final SuccessAuthenticationListener delegate;
    @NonNull private final Collection<Class<? extends AuthoritiedSuccessAuthentication>> allowedTypes;

    public static FilteredSuccessAuthenticationListener forAllowedTypes(@NonNull SuccessAuthenticationListener delegate, @NonNull Collection<Class<? extends AuthoritiedSuccessAuthentication>> allowedTypes) {
        return new FilteredSuccessAuthenticationListener(delegate, allowedTypes);
    }

    @Override
    public void onSuccess(AuthoritiedSuccessAuthentication authentication) {
        if (allowedTypes.stream().anyMatch(allowedType -> allowedType.isInstance(authentication))) {
            delegate.onSuccess(authentication);
        }
    }
}
