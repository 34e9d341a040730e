/*
 * Checks that a validated collection contains every value supplied by a Spring bean whose name
 * comes from the ContainsAll annotation. Bean Validation calls initialize first, which looks up
 * the bean, checks that it is an AllValuesProvider and copies its values into requiredItems. Each
 * later isValid call only tests the collection against that stored set.
 */
package cz.sollania.portaro.commons.validation.contains;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanNotOfRequiredTypeException;

@RequiredArgsConstructor
public class ContainsAllValidator implements ConstraintValidator<ContainsAll, Collection<?>> {

    @NonNull
    private final BeanFactory applicationContext;
    /**
     * Written once by initialize and only read by isValid, so isValid depends on initialize having
     * run first.
     */
    private Set<?> requiredItems;

    @SuppressWarnings("rawtypes")
    public void initialize(ContainsAll constraintAnnotation) {
        final String valuesSourceBeanName = constraintAnnotation.valuesSourceBean();

        final var acceptableValuesProvider = getAcceptableValuesFromBeanName(valuesSourceBeanName);
        // Copying into a HashSet collapses duplicate provider values, and later membership checks
        // rely on equals and hashCode.
        this.requiredItems = new HashSet(acceptableValuesProvider.getAll());
    }

    public boolean isValid(final Collection<?> value, final ConstraintValidatorContext constraintValidatorContext) {
        // A null collection fails. If the provider returned no values, any non-null collection
        // passes, including an empty one.
        return value != null
            && value.containsAll(requiredItems);
    }

    @SuppressWarnings("rawtypes")
    private AllValuesProvider getAcceptableValuesFromBeanName(final String valuesSourceBeanName) {
        // Spring's getBean throws when no bean has this name, so a wrong name fails during
        // initialize rather than during validation.
        final var valuesSourceBean = applicationContext.getBean(valuesSourceBeanName);

        if (valuesSourceBean instanceof AllValuesProvider<?> typedBean) {
            return typedBean;
        }

        // A bean that exists but is not an AllValuesProvider is reported with both the required
        // type and its actual type.
        throw new BeanNotOfRequiredTypeException(
            valuesSourceBeanName,
            AllValuesProvider.class,
            applicationContext.getType(valuesSourceBeanName)
        );
    }

}
