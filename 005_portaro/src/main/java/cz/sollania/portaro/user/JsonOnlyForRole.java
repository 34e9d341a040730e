/*
 * Runtime annotation listing the roles a JSON property is restricted to.
 */
package cz.sollania.portaro.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonOnlyForRole {

    String[] value() default {};
}
