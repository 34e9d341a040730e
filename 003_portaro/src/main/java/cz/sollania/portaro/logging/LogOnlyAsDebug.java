/*
 * Marker annotation for types, with no attributes, kept at run time so it can be read by
 * reflection.
 */
package cz.sollania.portaro.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogOnlyAsDebug {

}
