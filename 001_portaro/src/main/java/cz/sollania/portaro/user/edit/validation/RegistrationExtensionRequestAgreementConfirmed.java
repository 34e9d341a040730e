/*
 * A class-level Bean Validation constraint, kept at runtime, whose check is done by
 * RegistrationExtensionRequestAgreementConfirmedValidator on the annotated type, such as
 * RegistrationExtensionRequest.
 */
package cz.sollania.portaro.user.edit.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Vsechny souhlasy, ktere oddeleni pro prodlouzeni registrace vyzaduje, musi byt potvrzeny.
 */
@Documented
@Constraint(validatedBy = RegistrationExtensionRequestAgreementConfirmedValidator.class)
@Target(TYPE)
@Retention(RUNTIME)
public @interface RegistrationExtensionRequestAgreementConfirmed {

    /**
     * Default message for a rejected request; a use site may override it.
     */
    String message() default "All required agreements must be confirmed";

    /**
     * groups and payload are the members every Bean Validation constraint must declare.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
