package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import cz.sollania.portaro.loan.ill.Seeking;

import lombok.NonNull;

/**
 * Dodavatel přijal exemplář aktivní dodávky zpět.
 */
public record SeekingActiveProvisionExemplarReceiveBackCommand(
        @NonNull Seeking seeking,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) {}
