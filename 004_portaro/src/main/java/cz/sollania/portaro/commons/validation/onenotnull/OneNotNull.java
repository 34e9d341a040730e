/*
 * Class-level Bean Validation constraint handled by OneNotNullValidator, which is given the field
 * names listed in of.
 */
package cz.sollania.portaro.commons.validation.onenotnull;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Na třídě: právě jedno z vyjmenovaných polí musí mít hodnotu.
 */
@Documented
@Constraint(validatedBy = OneNotNullValidator.class)
@Target(TYPE)
@Retention(RUNTIME)
public @interface OneNotNull {

    /**
     * Názvy polí
     */
    String[] of();

    /**
     * Default violation message, which each use can override.
     */
    String message() default "one of fields is required";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
