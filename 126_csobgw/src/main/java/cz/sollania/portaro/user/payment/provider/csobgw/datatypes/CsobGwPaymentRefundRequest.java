/*
 * Immutable Jackson-mapped refund request. Lombok's constructor throws NullPointerException for
 * each null @NonNull field.
 */
package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
public class CsobGwPaymentRefundRequest {
    @NonNull
    @JsonProperty("merchantId")
    String merchantId;
    @NonNull
    @JsonProperty("payId")
    String payId;
    @NonNull
    @JsonProperty("dttm")
    String timestamp;
    /**
     * The only optional field here, so it may be null.
     */
    @Nullable
    @JsonProperty("amount")
    Integer amount;
    @NonNull
    @JsonProperty("signature")
    String signature;
}
