/*
 * Fans one Spring interactive-login event out to listeners registered at runtime, calling them one
 * by one within onApplicationEvent; an exception from a listener stops the listeners after it.
 */
package cz.sollania.portaro.auth.listen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.NonNull;

import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;

/**
 * Rozesle udalost uspesneho interaktivniho prihlaseni vsem registrovanym posluchacum (v poradi
 * registrace).
 */
public class AuthenticationSuccessMultipleListener implements ApplicationListener<InteractiveAuthenticationSuccessEvent> {

    /**
     * Copy-on-write lets listeners register during dispatch: the running forEach works on its
     * snapshot, so a listener added then misses the current event.
     */
    private final List<ApplicationListener<InteractiveAuthenticationSuccessEvent>> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(@NonNull ApplicationListener<InteractiveAuthenticationSuccessEvent> listener) {
        listeners.add(listener);
    }

    @Override
    public void onApplicationEvent(@NonNull InteractiveAuthenticationSuccessEvent event) {
        listeners.forEach(listener -> listener.onApplicationEvent(event));
    }
}
