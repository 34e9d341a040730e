/*
 * Wraps a relation check as a valid flag plus a localizable message. Callers either turn it into a
 * Validity for a named form field or throw it as InvalidUserRelationException.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.validation.Validity;

import java.util.Locale;

import lombok.NonNull;

/**
 * Whether a user can take the asked part in a relation (family, member, representative), with the
 * reason when not.
 */
public record UserRelationValidationResult(
        boolean valid,
        @NonNull Text message
) {

    /**
     * The type tag given to every Validity built by toValidity.
     */
    public static final String TYPE_USER_RELATION = "userRelation";

    public static UserRelationValidationResult ok() {
        // A valid result carries an empty text, so message is non-null in both outcomes.
        return new UserRelationValidationResult(true, Texts.ofEmpty());
    }

    public static UserRelationValidationResult invalid(@NonNull Text message) {
        return new UserRelationValidationResult(false, message);
    }

    public Validity toValidity(@NonNull String fieldName) {
        return new Validity(fieldName, TYPE_USER_RELATION, valid, message);
    }

    public <CTX> void throwIfInvalid(@NonNull Translator<CTX> translator, @NonNull CTX ctx, @NonNull Locale locale) {
        if (!valid) {
            // The exception message is the text localized for the given context and locale. When
            // localization yields nothing, the text's toString is used instead. The unlocalized
            // Text is kept for getText.
            throw new InvalidUserRelationException(message.tryLocalize(translator, ctx, locale).orElse(message.toString()), message);
        }
    }

    /**
     * Implements UserFriendlyException by exposing the Text it was built with rather than the
     * localized string.
     */
    public static class InvalidUserRelationException extends RuntimeException implements UserFriendlyException {

        @NonNull private final Text text;

        public InvalidUserRelationException(@NonNull String message, @NonNull Text text) {
            super(message);
            this.text = text;
        }

        @Override
        public @NonNull Text getText() {
            return text;
        }
    }
}
