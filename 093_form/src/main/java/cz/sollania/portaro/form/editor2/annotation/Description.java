/*
 * Marks fields and methods with a description text that is kept at runtime, so it can be read by
 * reflection.
 */
package cz.sollania.portaro.form.editor2.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Slouží jako vestavěná lokalizace popisků polí a akcí.
 *
 */
@Target({FIELD, METHOD})
@Retention(RUNTIME)
public @interface Description {

	// The text is optional, so the annotation can be written bare.
	String value() default "";

}
