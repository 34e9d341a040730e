package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Automatic registration extension: the before-listeners run, the extension (new period and fee)
 * is computed, the after-listeners run, and the extension is applied when it is free or the
 * command allows a paid one.
 */
@Slf4j
@RequiredArgsConstructor
public class RegistrationExtensionProcessor {

    @NonNull private final RegistrationPeriodExtender registrationPeriodExtender;
    @NonNull private final BeforeGettingRegistrationPeriodListener beforeGettingListener;
    @NonNull private final AfterGettingRegistrationPeriodListener afterGettingListener;

    /**
     * @return the applied extension; empty when it costs a fee and the command does not allow a paid one
     */
    public Optional<RegistrationPeriodExtension> autoExtendRegistrationPeriod(@NonNull AutoExtendRegistrationPeriodCommand command) {
        beforeGettingListener.handle(command);
        RegistrationPeriodExtension extension = getRegistrationPeriodExtension(command);
        afterGettingListener.handle(command, extension);
        if (!extension.amountToPay().isZero() && !command.extendWhenNotFree()) {
            log.info("Registration of {} not extended automatically, extension is not free ({})", command.extendedUser(), extension.amountToPay());
            return Optional.empty();
        }
        registrationPeriodExtender.extendPeriodAndSaveUser(command.extendedUser(), command.extenderUser(), command.ctx(), extension);
        return Optional.of(extension);
    }

    /**
     * New period and fee of the extension, without applying it.
     */
    public RegistrationPeriodExtension getRegistrationPeriodExtension(@NonNull AutoExtendRegistrationPeriodCommand command) {
        return getRegistrationPeriodExtension(command.extendedUser(), command.ctx());
    }

    public RegistrationPeriodExtension getRegistrationPeriodExtension(@NonNull User extendedUser, @NonNull Department ctx) {
        return registrationPeriodExtender.getRegistrationPeriodExtension(extendedUser, ctx);
    }
}
