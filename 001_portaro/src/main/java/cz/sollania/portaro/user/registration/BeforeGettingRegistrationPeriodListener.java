package cz.sollania.portaro.user.registration;

import lombok.NonNull;

/**
 * Runs before the extension (new period and fee) is computed; it may prepare the user or refuse
 * the extension by throwing.
 */
public interface BeforeGettingRegistrationPeriodListener {

    void handle(@NonNull AutoExtendRegistrationPeriodCommand command);
}
