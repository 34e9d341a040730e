package cz.sollania.portaro.payment;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.Value;

/**
 * Sum of the transactions (platby) of one owner, department and amount type, with ids only.
 */
@Value
public class DepartmentedUserTypedBilanceEntity {

    @NonNull Integer ownerId;
    @NonNull Integer departmentId;
    @NonNull Integer typeId;
    @NonNull BigDecimal sum;
}
