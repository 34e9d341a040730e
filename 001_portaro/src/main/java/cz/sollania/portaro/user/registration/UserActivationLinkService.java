package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.web.EnablableUrl;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

public interface UserActivationLinkService {

    /**
     * Link activating the user's account, disabled when activation by link is off.
     */
    EnablableUrl createLink(@NonNull Department ctx, @NonNull BasicUser user);

    /**
     * Activates the user whose token the command carries.
     */
    void acceptToken(@NonNull UserActivationCommand command);
}
