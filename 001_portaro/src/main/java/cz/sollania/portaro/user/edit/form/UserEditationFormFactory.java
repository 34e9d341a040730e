/*
 * Declares how a complete form for editing a user is created, given the current login and
 * department.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.user.User;

public interface UserEditationFormFactory {

    Form createForm(User user, UserAuthentication currentAuth, Department department);

}
