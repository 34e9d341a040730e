/*
 * Runs another validity checker only while a flag is on. When the flag is off, check returns false
 * and neither the delegate nor its callback runs.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.object.Provider;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ConditionalCertificateValidityChecker implements CertificateValidityChecker {

    @NonNull private final Provider<Boolean> enabledProvider;
    @NonNull private final CertificateValidityChecker delegate;

    @Override
    public boolean check() {
        // The flag is read anew on each check, so a change applies from the next call.
        if (!enabledProvider.get()) {
            return false;
        }
        return delegate.check();
    }
}
