/*
 * Marks a successful side-channel authentication and passes the user and department unchanged to
 * the generic authoritied success authentication.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * A successful authentication of the side-channel authentication type.
 */
public class SideChannelSuccessAuthentication
    extends GenericAuthoritiedSuccessAuthentication {

    /**
     * The department is checked for null, but the user is not.
     */
    public SideChannelSuccessAuthentication(
        final User user, @NonNull final Department ctx) {

        super(user, ctx);
    }

}
