/*
 * Class-level annotation read at runtime by the resolver; path is a template evaluated against the
 * form instance, method defaults to POST, and asPage defaults to false.
 */
package cz.sollania.portaro.form.submit;

import cz.sollania.portaro.commons.api.ActionRequestMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface FormSubmit {

    String path();

    ActionRequestMethod method() default ActionRequestMethod.POST;

    boolean asPage() default false;

}
