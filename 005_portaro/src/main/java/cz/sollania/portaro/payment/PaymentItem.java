package cz.sollania.portaro.payment;

import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.Value;

/**
 * One paid amount of a payment (row of platby_placeni_polozky).
 */
@Value
public class PaymentItem implements TypedUserAmount {

    @NonNull Integer paymentId;
    @NonNull BasicUser owner;
    @NonNull BigDecimal sum;
    @NonNull AmountType type;
}
