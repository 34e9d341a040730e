/*
 * Marks a field or method so the schema customizer clears the deprecated flag in generated API
 * docs.
 */
package cz.sollania.portaro.web.swagger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ForceUndeprecateSwagger {

}
