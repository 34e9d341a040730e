/*
 * Base for judging whether validation errors on a form object can be handled by regenerating the
 * form. Subclasses judge single errors, and the two public checks fold that judgement over a
 * collection. ValidationErrorFormResolver calls hasAnyNotRecoverableError first to reject the
 * errors, then hasAnyErrorRecoverableByForm to decide whether to add fields.
 */
package cz.sollania.portaro.form.spring;

import cz.sollania.portaro.commons.validation.ValidationUtils;

import java.util.Collection;
import java.util.function.BiPredicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@Slf4j
@RequiredArgsConstructor
public abstract class RecoverableErrorResolver<FIELD_ERROR> {

    @NonNull private final Collection<BiPredicate<Object, String>> customByFormRecoverableFieldResolver;

    /**
     * Returns true as soon as one error fails the subclass check. An empty collection gives false.
     */
    public boolean hasAnyNotRecoverableError(@NonNull Object violatedFormObject,
                                             @NonNull Collection<FIELD_ERROR> fieldErrors) {
        return fieldErrors.stream()
                .anyMatch(objectError -> !isRecoverableError(violatedFormObject, objectError));
    }

    /**
     * Returns true as soon as one error passes the subclass check. An empty collection gives
     * false.
     */
    public boolean hasAnyErrorRecoverableByForm(@NonNull Object violatedFormObject,
                                                       @NonNull Collection<FIELD_ERROR> fieldErrors) {
        return fieldErrors.stream()
                .anyMatch(fieldError -> isRecoverableError(violatedFormObject, fieldError));
    }

    protected abstract boolean isRecoverableError(Object violatedFormObject, FIELD_ERROR fieldError);

    protected boolean isInvalidValueRecoverableByForm(@NonNull Object violatedFormObject,
                                                      @NonNull String field,
                                                      @Nullable Object invalidValue) {
        // A value without content, as judged by ValidationUtils.hasValue, counts as recoverable
        // without consulting any predicate.
        if (!ValidationUtils.hasValue(invalidValue)) {
            return true;
        }
        // A present invalid value is recoverable only if some custom predicate accepts the pair of
        // form object and field name. With no predicates configured, such a value is never
        // recoverable.
        return customByFormRecoverableFieldResolver.stream()
                .anyMatch(resolver -> resolver.test(violatedFormObject, field));
    }

}
