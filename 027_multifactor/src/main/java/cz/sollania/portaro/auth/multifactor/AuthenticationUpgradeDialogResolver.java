/*
 * Contract that turns a user's current authentication and department into an ActionResponse for
 * the upgrade request.
 */
package cz.sollania.portaro.auth.multifactor;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

public interface AuthenticationUpgradeDialogResolver {

    ActionResponse resolve(UserAuthentication currentAuth, Department currentDepartment);

}
