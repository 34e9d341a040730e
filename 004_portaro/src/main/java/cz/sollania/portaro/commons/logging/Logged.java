/*
 * Marks methods with an annotation that has no members and stays readable through reflection at
 * runtime.
 */
package cz.sollania.portaro.commons.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Logged {
}
