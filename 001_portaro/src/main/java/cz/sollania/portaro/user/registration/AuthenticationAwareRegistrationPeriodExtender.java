package cz.sollania.portaro.user.registration;

import lombok.NonNull;

/**
 * Extends a reader's registration period on behalf of the authenticated user of the command,
 * checking that he may do it.
 */
@FunctionalInterface
public interface AuthenticationAwareRegistrationPeriodExtender {

    void extendRegistrationPeriod(@NonNull RegistrationPeriodExtensionCommand command);
}
