package cz.sollania.portaro.payment;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.Value;

/**
 * Balance of a user in one amount type, in one department (where the transactions were booked).
 */
@Value
public class DepartmentedTypedUserAmount implements TypedUserAmount {

    @NonNull BasicUser owner;
    @NonNull BigDecimal sum;
    @NonNull AmountType type;
    @NonNull Department department;
}
