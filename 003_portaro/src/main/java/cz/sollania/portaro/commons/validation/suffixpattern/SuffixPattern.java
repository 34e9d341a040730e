/*
 * Declares a Bean Validation constraint requiring text to end with one of the listed suffixes,
 * checked by SuffixPatternValidator. Unlike the other constraints here, it cannot be placed on
 * constructors or on other annotations.
 */
package cz.sollania.portaro.commons.validation.suffixpattern;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.ElementType.TYPE_USE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Text musí končit jednou z povolených přípon.
 */
@Documented
@Constraint(validatedBy = SuffixPatternValidator.class)
@Target({METHOD, FIELD, PARAMETER, TYPE_USE})
@Retention(RUNTIME)
public @interface SuffixPattern {

    // Allowed endings; there is no default, so each use must list them.
    String[] suffixes();

    // Message reported when the value fails the suffix check.
    String message() default "Suffix is not from allowed list";

    // Groups in which the check runs; empty means the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
