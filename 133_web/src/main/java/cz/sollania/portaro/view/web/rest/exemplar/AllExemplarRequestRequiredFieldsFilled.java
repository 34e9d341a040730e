/*
 * A Bean Validation constraint for a whole type. It runs
 * AllExemplarRequestRequiredFieldsFilledValidator on the entire annotated object, so the check can
 * look at several fields together.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Vsechna povinna pole pozadavku na exemplar musi byt vyplnena.
 */
@Documented
@Constraint(validatedBy = AllExemplarRequestRequiredFieldsFilledValidator.class)
@Target(TYPE)
@Retention(RUNTIME)
public @interface AllExemplarRequestRequiredFieldsFilled {

    /**
     * This is the default violation text when the validator rejects the object.
     */
    String message() default "all required fields must be filled";

    /**
     * groups and payload are members every Bean Validation constraint must have; empty groups
     * means the Default group.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
