/*
 * Runtime annotation that describes remote validation for a field, method or type use: whether it
 * is enabled, its path, whether the whole form is sent, and fixed extra parameters.
 */
package cz.sollania.portaro.form.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteValidator {
    boolean enabled() default true;
    String path() default "";
    boolean sendWholeForm() default false;
    RemoteValidationStaticParam[] staticParams() default {};
}
