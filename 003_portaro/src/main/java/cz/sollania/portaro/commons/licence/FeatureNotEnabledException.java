/*
 * Unchecked exception for a disabled feature that also carries a user-facing Text. The short
 * constructor builds an English message from the feature name and delegates to the full one. The
 * full constructor keeps the given text, or falls back to a native text of the message. throwIfNot
 * is a guard that throws this exception when its assertion is false.
 */
package cz.sollania.portaro.commons.licence;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.util.ObjectUtil;

import jakarta.annotation.Nullable;

import lombok.Getter;
import lombok.NonNull;

public class FeatureNotEnabledException extends RuntimeException implements UserFriendlyException {

    @Getter
    @NonNull
    private final Text text;

    public FeatureNotEnabledException(
            @NonNull final String featureName,
            @NonNull final Text text) {
        this(featureName, "Feature %s is not enabled.".formatted(featureName), text);
    }

    public FeatureNotEnabledException(
            @NonNull final String featureName,
            @NonNull final String message,
            @Nullable final Text text) {
        super(message);
        // Texts.ofNative(message) is an ordinary argument, so it is built on every call, even when
        // text is present.
        this.text = ObjectUtil.firstNotNull(text, Texts.ofNative(message));
    }

    public static void throwIfNot(boolean assertion, @NonNull final String featureName, @NonNull Text text) {
        if(!assertion) {
            throw new FeatureNotEnabledException(featureName, text);
        }
    }

}
