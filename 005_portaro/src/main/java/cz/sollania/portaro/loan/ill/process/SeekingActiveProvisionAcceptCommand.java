package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.ill.AcceptCondition;
import org.jspecify.annotations.Nullable;
import cz.sollania.portaro.loan.ill.Seeking;

import lombok.NonNull;

/**
 * Dodavatel přijímá aktivní dodávku, případně s podmínkou pro žadatele.
 */
public record SeekingActiveProvisionAcceptCommand(
        @NonNull Seeking seeking,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        @Nullable AcceptCondition acceptCondition
) {}
