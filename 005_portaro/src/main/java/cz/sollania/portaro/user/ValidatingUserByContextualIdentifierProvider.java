/*
 * Wraps an identifier loader with a per-department bar code check. The validator is fetched for
 * the department on each call, and the delegate is called only for an identifier the validator
 * accepts. Instances do not change: of() gives the throwing variant, and returnEmptyIfInvalid()
 * gives a copy that answers empty instead.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Checks the identifier by the bar code validator of the department before the delegate loads the
 * user. An invalid identifier throws, or gives an empty result after {@link #returnEmptyIfInvalid()}.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ValidatingUserByContextualIdentifierProvider<USER> implements UserByContextualIdentifierLoader<USER> {

    @NonNull
    private final UserByContextualIdentifierLoader<USER> delegate;
    @NonNull
    private final ContextualProvider<Department, BarCodeValidator> validatorProvider;
    /**
     * False from of(), and true only in the copy made by returnEmptyIfInvalid().
     */
    private final boolean emptyIfInvalid;

    public static <USER> ValidatingUserByContextualIdentifierProvider<USER> of(@NonNull UserByContextualIdentifierLoader<USER> delegate, @NonNull ContextualProvider<Department, BarCodeValidator> validatorProvider) {
        return new ValidatingUserByContextualIdentifierProvider<>(delegate, validatorProvider, false);
    }

    /**
     * Returns a new instance and leaves this one unchanged, so the throwing variant stays usable.
     */
    public ValidatingUserByContextualIdentifierProvider<USER> returnEmptyIfInvalid() {
        return new ValidatingUserByContextualIdentifierProvider<>(delegate, validatorProvider, true);
    }

    @Override
    public Optional<? extends USER> getByCtxAndIdentifier(@NonNull Department ctx, @NonNull String identifier) {
        // Looked up on every call, so each department is checked with its own validator.
        BarCodeValidator validator = validatorProvider.getOn(ctx);
        if (!validator.isValid(identifier)) {
            if (emptyIfInvalid) {
                return Optional.empty();
            }
            // In throwing mode the validator raises the error itself; control reaches the delegate
            // only if throwIfInvalid returns.
            validator.throwIfInvalid(identifier);
        }
        return delegate.getByCtxAndIdentifier(ctx, identifier);
    }
}
