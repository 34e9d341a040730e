/*
 * Immutable body of the payment close request, serialized with the JSON keys merchantId, payId,
 * dttm, totalAmount and signature.
 */
package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
public class CsobGwPaymentCloseRequest {

    @JsonProperty("merchantId")
    @NonNull
    String merchantId;

    @JsonProperty("payId")
    @NonNull
    String payId;

    @JsonProperty("dttm")
    @NonNull
    String timestamp;

    /**
     * The only field allowed to be null; the Lombok constructor checks all the others.
     */
    @JsonProperty("totalAmount")
    @Nullable
    Integer totalAmount;

    @JsonProperty("signature")
    @NonNull
    String signature;
}
