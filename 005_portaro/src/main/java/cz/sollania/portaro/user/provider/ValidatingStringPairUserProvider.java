/*
 * Guards a delegate provider with a bar code check on one of the two strings, and the factory
 * method picks which one. The validator is fetched from the contextual provider on every call.
 * Instances are immutable: the constructor is private, the two factories create throwing variants,
 * and returnEmptyIfInvalid makes a new instance instead of changing this one.
 */
package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Checks the first or the second string by the bar code validator of the context before the
 * delegate is asked. An invalid value throws, or gives an empty result after
 * {@link #returnEmptyIfInvalid()}.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ValidatingStringPairUserProvider<CTX> implements StringPairUserProvider<CTX> {

    @NonNull
    private final StringPairUserProvider<CTX> delegate;
    @NonNull
    private final ContextualProvider<CTX, BarCodeValidator> validatorProvider;
    /**
     * true checks the first string, false checks the second.
     */
    private final boolean validateFirst;
    /**
     * When true, an invalid value gives an empty result instead of going to throwIfInvalid.
     */
    private final boolean emptyIfInvalid;

    public static <CTX> ValidatingStringPairUserProvider<CTX> ofFirstProperty(@NonNull StringPairUserProvider<CTX> delegate, @NonNull ContextualProvider<CTX, BarCodeValidator> validatorProvider) {
        return new ValidatingStringPairUserProvider<>(delegate, validatorProvider, true, false);
    }

    public static <CTX> ValidatingStringPairUserProvider<CTX> ofSecondProperty(@NonNull StringPairUserProvider<CTX> delegate, @NonNull ContextualProvider<CTX, BarCodeValidator> validatorProvider) {
        return new ValidatingStringPairUserProvider<>(delegate, validatorProvider, false, false);
    }

    public ValidatingStringPairUserProvider<CTX> returnEmptyIfInvalid() {
        // Copies the delegate, the validator provider and the checked side, changing only the
        // failure mode.
        return new ValidatingStringPairUserProvider<>(delegate, validatorProvider, validateFirst, true);
    }

    @Override
    public Optional<? extends User> get(CTX ctx, String first, String second) {
        // For example, with ofSecondProperty the pair ("jan", "X1") has "X1" checked and "jan"
        // passed on unchecked.
        String validated = validateFirst ? first : second;
        BarCodeValidator validator = validatorProvider.getOn(ctx);
        // A null value counts as invalid without calling isValid.
        if (validated == null || !validator.isValid(validated)) {
            if (emptyIfInvalid) {
                return Optional.empty();
            }
            // A null value is reported to the validator as an empty string.
            validator.throwIfInvalid(validated == null ? "" : validated);
        }
        // Both strings go to the delegate unchanged. Nothing here trims or strips the value; only
        // its validity is checked.
        return delegate.get(ctx, first, second);
    }
}
