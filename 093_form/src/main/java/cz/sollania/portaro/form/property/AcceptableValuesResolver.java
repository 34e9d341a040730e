/*
 * Strategy that lists the acceptable values for a form object within a department.
 */
package cz.sollania.portaro.form.property;

import cz.sollania.portaro.department.Department;

import java.util.List;

public interface AcceptableValuesResolver<FORM_OBJECT, ITEM> {
    List<ITEM> resolveAcceptableValues(FORM_OBJECT formObject, Department department);
}
