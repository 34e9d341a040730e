/*
 * Contract for commands that carry one typed value entered by a user, together with the department
 * context and the user's authentication; being non-sealed, it is open to implementations outside
 * any permits list.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public non-sealed interface ScalarFieldValueCommand<VAL> extends FieldValueCommand {

    @NonNull
    VAL value();

    @Override
    @NonNull
    Department ctx();

    @NonNull
    UserAuthentication currentAuth();
}
