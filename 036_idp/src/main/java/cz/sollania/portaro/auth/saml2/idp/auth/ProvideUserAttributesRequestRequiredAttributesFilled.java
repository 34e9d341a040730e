/*
 * A class-level Jakarta Bean Validation constraint on the attribute-provision request type. The
 * check itself is done by the validator class named in @Constraint, and its result is reported
 * through the message below.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Predavane atributy musi obsahovat vsechny atributy, ktere sluzba vyzaduje.
 */
@Documented
@Constraint(validatedBy = ProvideUserAttributesRequestRequiredAttributesFilledValidator.class)
@Target(TYPE)
@Retention(RUNTIME)
public @interface ProvideUserAttributesRequestRequiredAttributesFilled {

    /**
     * The default violation message, used when a usage site does not override it.
     */
    String message() default "Not all required attributes present";

    /**
     * The Bean Validation specification requires the groups and payload members on every
     * constraint annotation.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
