package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;
import java.time.Instant;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * One movement on a user's account: a debt (negative sum) or a payment (positive sum) of one amount
 * type, booked in a department by a cashier.
 */
@Value
@With
public class Transaction implements TypedUserAmount, Identified<Integer> {

    @Nullable Integer id;
    @NonNull BasicUser owner;
    @NonNull BigDecimal sum;
    @NonNull AmountType type;
    @NonNull Department department;
    @Nullable BasicUser cashier;
    @Nullable Department cashierDepartment;
    @NonNull Instant creationDate;
    @Nullable Integer paymentId;
    @Nullable String note;

    /**
     * New (not yet saved, no id) transaction of the given amount, booked now.
     */
    public static Transaction createNewFromAmount(@NonNull TypedUserAmount amount, @NonNull BasicUser cashier, @NonNull Department department) {
        return new Transaction(null, amount.getOwner(), amount.getSum(), amount.getType(), department, cashier, department, Instant.now(), null, null);
    }

    public Integer getTypeId() {
        return type.getId();
    }

    public boolean isDebt() {
        return sum.signum() < 0;
    }

    public boolean isNotZero() {
        return sum.signum() != 0;
    }

    public boolean isPayment() {
        return sum.signum() > 0;
    }

    /**
     * The same transaction with zero sum (cancelled debt), with a note why.
     */
    public Transaction setToZero(@NonNull String note) {
        return withSum(BigDecimal.ZERO).withNote(note);
    }
}
