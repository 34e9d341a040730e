package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import cz.sollania.portaro.loan.ill.Seeking;

import lombok.NonNull;

/**
 * Začít hledat dodavatele (čekající dodávky) pro MVS.
 */
public record SeekingProvisionsSearchStartCommand(
        @NonNull Seeking seeking,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) {}
