/*
 * Named static parameter held as an element of RemoteValidator's staticParams; when used as an
 * annotation directly, it may only be placed on annotation types.
 */
package cz.sollania.portaro.form.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteValidationStaticParam {
    String name() default "";
    String value() default "";
}
