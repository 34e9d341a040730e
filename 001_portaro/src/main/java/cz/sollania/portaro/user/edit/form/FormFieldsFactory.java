/*
 * Contract shared by the per-type field factories: given the edited user, the department and the
 * current login, return the form fields to show.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.NonNull;

public interface FormFieldsFactory {
    List<FormField<?, ?>> get(@NonNull final User user, @NonNull final Department department, @NonNull UserAuthentication currentAuth);
}
