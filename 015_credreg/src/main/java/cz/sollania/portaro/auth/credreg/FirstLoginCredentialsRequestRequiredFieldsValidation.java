package cz.sollania.portaro.auth.credreg;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The identifier fields that the department's credentials registration settings ask for must be
 * filled in the first-login request.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = FirstLoginCredentialsRequestRequiredFieldsValidator.class)
public @interface FirstLoginCredentialsRequestRequiredFieldsValidation {

    String message() default "Required identifiers are not filled";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
