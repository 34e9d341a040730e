/*
 * Marks a controller parameter whose request body is passed through the AdhocValidator after it is
 * read.
 */
package cz.sollania.portaro.form.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidFormObject {
}
