/*
 * Department-aware modifier that marks any ConfirmableRequest as confirmed through
 * withConfirmed(true); other objects pass through unchanged, and the department is not used.
 */
package cz.sollania.portaro.form.formobject;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.DepartmentedObjectModifier;

public class ConfirmationRequestFormObjectModifier implements DepartmentedObjectModifier {
    @Override
    public Object modify(Object formObject, Department department) {
        if(formObject instanceof ConfirmableRequest<?>) {
            // The object returned by withConfirmed is handed back rather than the original, so the
            // change takes effect even when an implementation returns a new instance.
            return ((ConfirmableRequest<?>) formObject).withConfirmed(true);
        }
        return formObject;
    }
}
