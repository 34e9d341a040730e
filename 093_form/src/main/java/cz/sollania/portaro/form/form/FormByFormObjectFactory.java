/*
 * Builds forms from annotated form objects: supports tells whether an object can be handled,
 * createFormByFormObject makes the form, and addFieldsByFormObject fills in its fields.
 */
package cz.sollania.portaro.form.form;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;

import lombok.NonNull;

public interface FormByFormObjectFactory {

	Form createFormByFormObject(@NonNull final Object formObject, Department currentDepartment);

	boolean supports(@NonNull final Object formObject);

	Form addFieldsByFormObject(@NonNull Form form, @NonNull Object formObject, @NonNull final Department department);

}
