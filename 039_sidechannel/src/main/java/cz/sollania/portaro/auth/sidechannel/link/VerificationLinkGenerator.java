/*
 * Creates a verification link for a user in a department; the returned URL may be disabled instead
 * of holding a link.
 */
package cz.sollania.portaro.auth.sidechannel.link;

import cz.sollania.portaro.commons.web.EnablableUrl;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

public interface VerificationLinkGenerator {

    EnablableUrl createLink(@NonNull BasicUser user, @NonNull Department ctx);
}
