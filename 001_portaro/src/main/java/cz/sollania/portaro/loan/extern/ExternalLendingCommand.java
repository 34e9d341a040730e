package cz.sollania.portaro.loan.extern;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Command for lending of external resource-based loan.
 */
public record ExternalLendingCommand(@NonNull Integer externalLoanRecordId,
                                     @NonNull User requester, @NonNull Department department)
{
}
