/*
 * A class-level Bean Validation constraint: TYPE limits it to types, RUNTIME keeps it visible, and
 * AllUserSaveRequestRequiredFieldsFilledValidator decides whether the annotated object passes.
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
 * Ukladany uzivatel (aktivni nebo aktivovany) musi mit vyplnena vsechna pole, ktera nastaveni
 * oddeleni vyzaduje.
 */
@Documented
@Constraint(validatedBy = AllUserSaveRequestRequiredFieldsFilledValidator.class)
@Target(TYPE)
@Retention(RUNTIME)
public @interface AllUserSaveRequestRequiredFieldsFilled {

    /**
     * Message reported when the validator rejects the object; a use site can override it.
     */
    String message() default "User has not all required fields filled";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
