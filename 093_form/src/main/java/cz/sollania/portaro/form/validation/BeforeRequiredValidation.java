package cz.sollania.portaro.form.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a modifier bean to run on the form object just before required-field validation.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface BeforeRequiredValidation {

    /**
     * Behaviour to execute before required fields validation
     *
     * @return Name of the bean implementing {@link cz.sollania.portaro.object.TypedDepartmentedObjectModifier}
     */
    String bean();

}
