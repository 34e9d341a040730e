/*
 * Bean Validation constraint checked by LowercaseValidator; it can mark methods, fields,
 * constructors, parameters, other annotations and type uses, and is kept at runtime so the
 * validator can find it.
 */
package cz.sollania.portaro.commons.validation.lowercase;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.ANNOTATION_TYPE;
import static java.lang.annotation.ElementType.CONSTRUCTOR;
import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.ElementType.TYPE_USE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Text musí být malými písmeny; null vyhovuje.
 */
@Documented
@Constraint(validatedBy = LowercaseValidator.class)
@Target({METHOD, FIELD, ANNOTATION_TYPE, CONSTRUCTOR, PARAMETER, TYPE_USE})
@Retention(RUNTIME)
public @interface Lowercase {

    String message() default "must be lower case";

    // Groups and payload are members that every Bean Validation constraint must declare; an empty
    // groups array means the default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
