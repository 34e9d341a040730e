package cz.sollania.portaro.form.editor2.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Odkazuje na bean s výčtem povolených polí daného typu.
 */
@Target(TYPE)
@Retention(RUNTIME)
public @interface FieldsWhiteList {

    /**
     * Name of the bean holding the allowed fields for the annotated type.
     */
    String bean();

    /**
     * true = bean rozhoduje jen o polich oznacenych {@link Involve}; ostatni pole jsou povolena vzdy.
     */
    boolean resolveOnlyExplicitlyInvolved() default false;

    /**
     * Pole, o jehoz povoleni rozhoduje bean (pri {@link #resolveOnlyExplicitlyInvolved()}).
     */
    @Target(FIELD)
    @Retention(RUNTIME)
    @interface Involve {
    }

}
