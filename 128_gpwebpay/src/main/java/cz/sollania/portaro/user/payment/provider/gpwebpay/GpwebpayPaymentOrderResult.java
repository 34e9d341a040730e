package cz.sollania.portaro.user.payment.provider.gpwebpay;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.springframework.lang.Nullable;

/**
 * Immutable result returned by the GP webpay gateway; all fields except merchantOrderNumber and
 * resultString (RESULTTEXT, optional at the gateway) are required, and verification against digest and digest1 is done by
 * GpwebpayTemplate.verifyOrderResult before the result is trusted for a state change.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"operation", "orderNumber", "merchantOrderNumber", "primaryReturnCode", "secondaryReturnCode", "resultString", "digest", "digest1"}))
@ToString
public final class GpwebpayPaymentOrderResult {
    @NonNull
    private final String operation;
    @NonNull
    private final String orderNumber;
    @Nullable
    private final String merchantOrderNumber;
    @NonNull
    private final Integer primaryReturnCode;
    @NonNull
    private final Integer secondaryReturnCode;
    @Nullable
    private final String resultString;
    @NonNull
    private final String digest;
    @NonNull
    private final String digest1;

}
