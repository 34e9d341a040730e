package cz.sollania.portaro.auth.internal.credentials;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The old password of a password change request must be the user's current password.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = OldPasswordCorrectValidator.class)
public @interface OldPasswordCorrect {

    String message() default "{login.WrongOldPassword}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
