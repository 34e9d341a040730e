/*
 * Strategy that computes a single acceptable value for a form object within a department; both
 * arguments are marked non-null.
 */
package cz.sollania.portaro.form.property;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public interface AcceptableValueResolver<FORM_OBJECT, ITEM> {
    ITEM resolveAcceptableValue(@NonNull FORM_OBJECT formObject, @NonNull Department department);
}
