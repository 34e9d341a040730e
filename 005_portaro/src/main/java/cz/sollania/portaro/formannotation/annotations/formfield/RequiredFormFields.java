package cz.sollania.portaro.formannotation.annotations.formfield;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.RECORD_COMPONENT;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/**
 * Odkazuje na bean s vyctem povinnych poli daneho typu (kontrolovanych ve skupine validaci groups).
 */
@Constraint(validatedBy = RequiredFormFieldsValidator.class)
@Target(TYPE)
@Retention(RUNTIME)
public @interface RequiredFormFields {

    String message() default "required fields must be filled";

    /**
     * Name of the bean holding the required fields for the annotated type.
     */
    String bean();

    /**
     * true = bean rozhoduje jen o polich oznacenych {@link Involve}; ostatni pole povinna nejsou.
     */
    boolean resolveOnlyExplicitlyInvolved() default false;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Pole, o jehoz povinnosti rozhoduje bean (pri {@link #resolveOnlyExplicitlyInvolved()}).
     */
    @Target({FIELD, RECORD_COMPONENT})
    @Retention(RUNTIME)
    @interface Involve {
    }
}
