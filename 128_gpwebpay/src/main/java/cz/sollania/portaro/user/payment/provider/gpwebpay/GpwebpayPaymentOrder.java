package cz.sollania.portaro.user.payment.provider.gpwebpay;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * One CREATE_ORDER request to the gateway; the amount in minor units, the currency as its ISO 4217
 * numeric code.
 */
@Value
public class GpwebpayPaymentOrder {
    @NonNull String merchantNumber;
    @NonNull String operation;
    long amount;
    @NonNull String orderNumber;
    @Nullable String merchantOrderNumber;
    int currency;
    @NonNull Boolean deposit;
    @NonNull String merchantUrl;
    @NonNull String payMethod;
}
