/*
 * Signals that a client sent requests faster than allowed and carries how long it must wait; the
 * exception message is fixed, while getText gives users the same notice with the wait in readable
 * form.
 */
package cz.sollania.portaro.view.web.ratelimit;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.util.DateUtils;

import java.time.Duration;

import lombok.NonNull;

/**
 * The client has sent too many requests in a given amount of time (“rate limiting”).
 */
public class RateLimitExceededException extends RuntimeException implements UserFriendlyException {

    @NonNull
    private final Duration waitForRetryDuration;

    public RateLimitExceededException(@NonNull Duration waitForRetryDuration) {
        super("Request rate limit exceeded");
        this.waitForRetryDuration = waitForRetryDuration;
    }

    @Override
    public Text getText() {
        // The wait is formatted by DateUtils inside a native text, so the user text changes with
        // each wait while the exception message stays the same.
        return Texts.ofNative("Request rate limit exceeded, try again in %s.".formatted(
                DateUtils.toHumanReadableDuration(waitForRetryDuration))
        );
    }
}
