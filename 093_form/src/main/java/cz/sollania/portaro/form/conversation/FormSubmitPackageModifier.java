/*
 * Runtime-visible class annotation naming the bean that AnnotationFormSubmitPackageModifier uses
 * to adjust submitting packages.
 */
package cz.sollania.portaro.form.conversation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface FormSubmitPackageModifier {

  String bean();

}
