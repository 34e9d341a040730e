package cz.sollania.portaro.form.spring;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ElementKind;

import java.util.Collection;
import java.util.function.BiPredicate;

import lombok.NonNull;

/**
 * Recoverability rules for bean validation violations, using the value currently held by the
 * violating bean.
 */
public class ConstraintViolationExceptionRecoverableErrorResolver extends RecoverableErrorResolver<ConstraintViolation<?>> {

    public ConstraintViolationExceptionRecoverableErrorResolver(@NonNull Collection<BiPredicate<Object, String>> customByFormRecoverableFieldResolver) {
        super(customByFormRecoverableFieldResolver);
    }

    @Override
    protected boolean isRecoverableError(@NonNull Object violatedFormObject, ConstraintViolation<?> constraintViolation) {
        // The value is read from the leaf bean instead of the violation's invalid value, by the
        // last property name of the path.
        return isInvalidValueRecoverableByForm(
                violatedFormObject,
                getFieldName(constraintViolation),
                ObjectUtil.getFieldValue(constraintViolation.getLeafBean(), getFieldName(constraintViolation)));
    }

    /**
     * Last property node of the path, for example "address.street" gives "street" and a value in a
     * list ("recipients[0].<iterable element>") gives "recipients"; a path without one throws
     * NoSuchElementException.
     */
    private String getFieldName(@NonNull ConstraintViolation<?> constraintViolation) {
        return ListUtil.iteratorToStream(constraintViolation.getPropertyPath().iterator())
                .filter(node -> node.getKind() == ElementKind.PROPERTY)
                .reduce((first, second) -> second)
                .orElseThrow()
                .getName();
    }

}
