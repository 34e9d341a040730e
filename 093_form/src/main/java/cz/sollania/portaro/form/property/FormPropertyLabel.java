/*
 * Runtime annotation for a field or method that carries a label string for that form property.
 */
package cz.sollania.portaro.form.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FormPropertyLabel {
    String value();
}
