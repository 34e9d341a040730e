/*
 * Runtime annotation for fields and methods that carries editor display settings: a placeholder, a
 * disabled flag and a visible flag.
 */
package cz.sollania.portaro.form.editor2.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Target({FIELD, METHOD})
@Retention(RUNTIME)
public @interface EditorOptions {

    String placeholder() default "";

    boolean isDisabled() default false;

    // This defaults to true, the opposite of isDisabled's false default.
    boolean isVisible() default true;

}
