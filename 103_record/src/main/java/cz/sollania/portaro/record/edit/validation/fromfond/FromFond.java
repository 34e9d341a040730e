package cz.sollania.portaro.record.edit.validation.fromfond;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE, ElementType.PARAMETER, ElementType.RECORD_COMPONENT})
@Constraint(validatedBy = FromFondValidator.class)
public @interface FromFond {

    // {validFonds} is filled in by the validator only when validation fails.
    String message() default "Record does not belong to allowed fond! Allowed fonds: {validFonds}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Bean name of provider of {@link cz.sollania.portaro.record.fond.Fond}.
     */
    String fondProviderBean();

    /**
     * When set to true, only exactly the fond provided by the fondProvider is considered valid.
     * When set to false, fonds inheriting from the fond provided by the provider are also considered valid.
     */
    boolean strictlySpecifiedFond() default false;
}
