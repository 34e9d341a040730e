/*
 * Gates certificate validity checks behind a runtime switch: each call first asks the enabled
 * provider and, only when it yields true, forwards to the wrapped implementation; otherwise it
 * throws IllegalStateException rather than returning a result.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Checking proxy to {@link CertificateValidityChecker} that is able to determine if check is enabled.
 *
 */
@RequiredArgsConstructor
public class CertificateValidityCheckerEnabledCheckingProxy implements CertificateValidityChecker {
    @NonNull
    private final CertificateValidityCheckerImpl delegate;
    @NonNull
    private final Provider<Boolean> enabledProvider;

    public boolean isExpiringSoon() {
        // The flag is read anew on every call, so a change in the provider takes effect without
        // rebuilding the proxy.
        if (enabledProvider.get()) {
            return delegate.isExpiringSoon();
        }
        throw new IllegalStateException("Checker is not enabled");
    }

    @Override
    public boolean check() {
        if (enabledProvider.get()) {
            return delegate.check();
        }
        throw new IllegalStateException("Checker is not enabled");
    }
}
