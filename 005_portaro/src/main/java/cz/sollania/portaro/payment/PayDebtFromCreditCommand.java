package cz.sollania.portaro.payment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;

/**
 * Pay the owner's debt of the target type from the owner's credit of the source types.
 */
public record PayDebtFromCreditCommand(
        @NonNull BasicUser owner,
        @NonNull AmountType targetType,
        @NonNull List<AmountType> sourceTypes,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) {}
