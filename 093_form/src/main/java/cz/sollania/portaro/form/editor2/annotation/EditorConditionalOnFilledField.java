/*
 * Runtime-retained annotation for fields and methods that carries the name of another field, which
 * the existing note ties to validation.
 */
package cz.sollania.portaro.form.editor2.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Validace pole na základě vyplnění pole definovaného anotací.
 */
@Target({FIELD, METHOD})
@Retention(RUNTIME)
public @interface EditorConditionalOnFilledField {

    // This has no default, so every use must name the other field.
    String value();

}
