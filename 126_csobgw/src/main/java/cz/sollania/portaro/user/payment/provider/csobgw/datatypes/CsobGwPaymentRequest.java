/*
 * Immutable request whose four fields are all required: Lombok's constructor throws
 * NullPointerException for any null argument.
 */
package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class CsobGwPaymentRequest {
    @NonNull
    @JsonProperty("merchantId")
    String merchantId;
    @NonNull
    @JsonProperty("payId")
    String payId;
    /**
     * Sent under the key dttm.
     */
    @NonNull
    @JsonProperty("dttm")
    String timestamp;
    @NonNull
    @JsonProperty("signature")
    String signature;
}
