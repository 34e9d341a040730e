package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import cz.sollania.portaro.loan.ill.Seeking;

import lombok.NonNull;

/**
 * Žadatel přijímá podmínku, kterou dodavatel k aktivní dodávce připojil.
 */
public record SeekingActiveProvisionConditionAcceptCommand(
        @NonNull Seeking seeking,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) {}
