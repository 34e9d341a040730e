/*
 * Declares the source of user edit commands fetched from a foreign system for one department,
 * under a given authentication.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import java.util.List;

import lombok.NonNull;

public interface ForeignSystemUserLoader {

	List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(Department department, @NonNull UserAuthentication currentAuth);

}
