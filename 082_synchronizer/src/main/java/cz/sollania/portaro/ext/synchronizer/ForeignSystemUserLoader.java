package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;

import java.util.List;

public interface ForeignSystemUserLoader {

	/**
	 * Loads users from the foreign system for the given department as edit requests, ready for
	 * saving.
	 */
	List<PersonEditationRequest> getForeignUsersFromServer(Department department);

}
