/*
 * Starts side-channel verification for a user in a department and returns the request key and the
 * channels used.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

public interface VerificationDataInitiator {

    VerificationDataInitiateResult initiate(@NonNull BasicUser user, @NonNull Department currentDepartment);

}
