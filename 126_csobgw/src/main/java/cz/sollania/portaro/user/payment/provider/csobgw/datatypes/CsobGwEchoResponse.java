/*
 * Immutable reply of the plain echo call, binding dttm, resultCode, resultMessage and signature
 * from JSON; the Lombok constructor rejects any null value.
 */
package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class CsobGwEchoResponse {

    @JsonProperty("dttm")
    @NonNull
    String timestamp;

    @JsonProperty("resultCode")
    @NonNull
    Integer resultCode;

    @JsonProperty("resultMessage")
    @NonNull
    String resultMessage;

    @JsonProperty("signature")
    @NonNull
    String signature;
}
