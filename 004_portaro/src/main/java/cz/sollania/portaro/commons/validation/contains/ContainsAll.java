/*
 * Bean Validation constraint checked by ContainsAllValidator on methods, fields and parameters.
 * The annotated collection is checked against the values of the bean named in valuesSourceBean.
 */
package cz.sollania.portaro.commons.validation.contains;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Kolekce musí obsahovat všechny hodnoty, které vrací bean (AllValuesProvider) daného jména.
 */
@Documented
@Constraint(validatedBy = ContainsAllValidator.class)
@Target({METHOD, FIELD, PARAMETER})
@Retention(RUNTIME)
public @interface ContainsAll {

    /**
     * Jméno beanu typu AllValuesProvider
     */
    String valuesSourceBean();

    // Default violation message, which each use can override.
    String message() default "must contain all required values";

    // Groups and payload are the members Bean Validation requires of every constraint annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
