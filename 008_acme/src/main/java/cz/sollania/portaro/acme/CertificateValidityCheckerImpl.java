package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.object.Provider;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;

@RequiredArgsConstructor
@Slf4j
public class CertificateValidityCheckerImpl implements CertificateValidityChecker {

    /** Resource with certificate to be managed */
    @NonNull private final Provider<Resource> certificateResourceProvider;
    /**
     * Renewal fires when remaining time is strictly shorter than this; e.g. a 30-day threshold
     * with 29 days left triggers it, 30 days does not.
     */
    @NonNull private final Duration minimalTimeToLiveThreshold;
    @NonNull private final Consumer<Duration> callback;
    /**
     * Clock that can be replaced by any instance
     */
    @NonNull private Clock clock = Clock.systemUTC();

    /**
     * Mutates this instance and returns it, for chaining in tests or setup.
     */
    public CertificateValidityCheckerImpl withCustomClock(@NonNull Clock customClock) {
        this.clock = customClock;
        return this;
    }

    /**
     * Get duration between now and the validity deadline of the certificate.
     *
     * When the controlled certificate has already expired, the result of this method is negative.
     * @return Time to expiration.
     */
    private Duration getRemainingTime() {
        // The resource is resolved anew on each call, so a replaced certificate is picked up.
        Resource certResource = certificateResourceProvider.get();

        Instant validityDeadline = new CertificateValidityResolver().getValidityDeadline(certResource);

        Instant now = Instant.now(clock);

        // Negative once the deadline has passed, which still counts as expiring soon.
        return Duration.between(now, validityDeadline);
    }

    /**
     * Checks if the certificate expires soon.
     * @return true when the remaining time is shorter than the {@link #minimalTimeToLiveThreshold}
     */
    public boolean isExpiringSoon() {
        return getRemainingTime().compareTo(minimalTimeToLiveThreshold) < 0;
    }

    @Override
    public boolean check() {
        // The certificate is read here and again inside isExpiringSoon, so the logged time and the
        // decision come from two separate reads.
        Duration remainingTime = getRemainingTime();
        if (isExpiringSoon()) {
            log.info("Certificate expires soon (in {}), calling callback", remainingTime);
            // The callback receives the remaining time, which may be negative.
            callback.accept(remainingTime);
            return true;
        } else {
            log.info("Certificate is not expiring soon (in {}), skipping callback", remainingTime);
            return false;
        }
    }
}
