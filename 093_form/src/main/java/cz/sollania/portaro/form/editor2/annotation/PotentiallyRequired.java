package cz.sollania.portaro.form.editor2.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Pole může (nemusí) mít nastaven příznak povinnosti
 */
@Target(FIELD)
@Retention(RUNTIME)
@Documented
public @interface PotentiallyRequired {

}
