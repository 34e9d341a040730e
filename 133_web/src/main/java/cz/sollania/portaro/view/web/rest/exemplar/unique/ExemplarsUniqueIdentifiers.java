/*
 * A Bean Validation constraint for a whole type. It runs ExemplarsUniqueIdentifiersValidator on
 * the annotated object, so identifiers can be compared across all exemplars of one request.
 */
package cz.sollania.portaro.view.web.rest.exemplar.unique;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Identifikatory (prirustkove cislo, signatura, carovy kod) exemplaru z pozadavku musi byt jedinecne.
 */
@Documented
@Constraint(validatedBy = ExemplarsUniqueIdentifiersValidator.class)
@Target(TYPE)
@Retention(RUNTIME)
public @interface ExemplarsUniqueIdentifiers {

    /**
     * This is the default violation text when the validator rejects the object.
     */
    String message() default "exemplar identifiers must be unique";

    /**
     * groups and payload are members every Bean Validation constraint must have; empty groups
     * means the Default group.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
