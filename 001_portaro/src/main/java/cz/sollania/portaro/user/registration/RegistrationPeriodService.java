package cz.sollania.portaro.user.registration;

/**
 * The service that computes reader registration periods and their fees and applies them (the
 * appserver's registration).
 */
public interface RegistrationPeriodService extends RegistrationPeriodExtender {
}
