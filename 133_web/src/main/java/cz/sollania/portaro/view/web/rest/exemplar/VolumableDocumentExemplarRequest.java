/*
 * A Bean Validation constraint for a whole type. It runs VolumableDocumentExemplarRequestValidator
 * on the annotated object, so the volume field can be checked against the document it refers to.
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
 * Svazek lze u exemplare vyplnit jen u dokumentu, ktery svazky ma.
 */
@Documented
@Constraint(validatedBy = VolumableDocumentExemplarRequestValidator.class)
@Target(TYPE)
@Retention(RUNTIME)
public @interface VolumableDocumentExemplarRequest {

    /**
     * This is the default violation text when the validator rejects the object.
     */
    String message() default "volume is allowed only for a document with volumes";

    /**
     * groups and payload are members every Bean Validation constraint must have; empty groups
     * means the Default group.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
