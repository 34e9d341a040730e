package cz.sollania.portaro.loan.lending.command;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

/**
 * Pujceni e-knihy u externi sluzby (Palmknihy, Flexibooks...), dana id externiho zaznamu.
 */
public record ExternalLendingCommand(
        @NonNull Integer externalLoanRecordId,
        @NonNull BasicUser lender,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) implements LendingCommand {
}
