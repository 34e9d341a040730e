package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.Value;

/**
 * Gateway echo request (a signed connection check): merchant id and timestamp, signed in that
 * order.
 */
@Value
public class CsobGwEchoRequest {

    @JsonProperty("merchantId")
    @NonNull
    String merchantId;

    @JsonProperty("dttm")
    @NonNull
    String timestamp;

    @JsonProperty("signature")
    @NonNull
    String signature;
}
