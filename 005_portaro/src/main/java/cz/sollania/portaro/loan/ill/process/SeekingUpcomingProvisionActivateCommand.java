package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import java.time.Instant;
import cz.sollania.portaro.loan.ill.Seeking;

import lombok.NonNull;

/**
 * Aktivovat první čekající dodávku MVS (oslovit dalšího dodavatele).
 */
public record SeekingUpcomingProvisionActivateCommand(
        @NonNull Seeking seeking,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        @NonNull Instant date
) {}
