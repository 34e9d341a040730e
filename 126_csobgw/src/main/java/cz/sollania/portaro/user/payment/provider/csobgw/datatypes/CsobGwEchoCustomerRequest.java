package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.Value;

/**
 * Asks the gateway whether a customer has a stored card: merchant id, customer id and timestamp,
 * signed in that order.
 */
@Value
public class CsobGwEchoCustomerRequest {

    @JsonProperty("merchantId")
    @NonNull
    String merchantId;

    @JsonProperty("customerId")
    @NonNull
    String customerId;

    @JsonProperty("dttm")
    @NonNull
    String timestamp;

    @JsonProperty("signature")
    @NonNull
    String signature;
}
