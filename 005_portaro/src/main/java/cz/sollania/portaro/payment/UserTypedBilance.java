package cz.sollania.portaro.payment;

import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.Value;

/**
 * Balance of a user in one amount type (negative = the user owes).
 */
@Value
public class UserTypedBilance implements TypedUserAmount {

    @NonNull BasicUser owner;
    @NonNull BigDecimal sum;
    @NonNull AmountType type;

    public UserTypedBilance(@NonNull BasicUser owner, @NonNull BigDecimal sum, @NonNull AmountType type) {
        this.owner = owner;
        this.sum = sum;
        this.type = type;
    }

    public UserTypedBilance(@NonNull BasicUser owner, double sum, @NonNull AmountType type) {
        this(owner, BigDecimal.valueOf(sum), type);
    }

    /**
     * The opposite amount (a debt for an amount to pay and vice versa).
     */
    public static UserTypedBilance createContra(@NonNull TypedUserAmount amount) {
        return new UserTypedBilance(amount.getOwner(), amount.getSum().negate(), amount.getType());
    }
}
