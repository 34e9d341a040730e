package cz.sollania.portaro.form.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a modifier bean to run on the form object after required-field validation fails.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AfterRequiredValidationViolation {

    /**
     * Behaviour to execute when required fields validation fails
     *
     * @return Name of the bean implementing {@link cz.sollania.portaro.object.TypedDepartmentedObjectModifier}
     */
    String bean();

}
