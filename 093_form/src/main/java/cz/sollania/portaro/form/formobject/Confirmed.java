/*
 * A class-level bean validation constraint checked by ConfirmedValidator. The three members are
 * the ones Jakarta Validation requires of every constraint annotation.
 */
package cz.sollania.portaro.form.formobject;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Pozadavek ({@link ConfirmableRequest}) musi byt potvrzen: pole confirmed nesmi byt false.
 */
@Documented
@Constraint(validatedBy = ConfirmedValidator.class)
@Target(TYPE)
@Retention(RUNTIME)
public @interface Confirmed {

    /**
     * The message reported for a failed check unless the use site gives another.
     */
    String message() default "must be confirmed";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
