package cz.sollania.portaro.user.registration;

import lombok.NonNull;

/**
 * Runs after the extension (new period and fee) is computed and before it is applied; it may
 * refuse the extension by throwing (e.g. asking for the fee to be paid first).
 */
public interface AfterGettingRegistrationPeriodListener {

    void handle(@NonNull AutoExtendRegistrationPeriodCommand command, @NonNull RegistrationPeriodExtension extension);
}
