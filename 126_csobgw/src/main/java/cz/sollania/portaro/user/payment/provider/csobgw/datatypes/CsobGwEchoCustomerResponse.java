/*
 * Immutable reply of the gateway's customer echo call, binding the JSON keys customerId, dttm,
 * resultCode, resultMessage and signature; the Lombok constructor rejects a null for any of them.
 */
package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class CsobGwEchoCustomerResponse {

    @JsonProperty("customerId")
    @NonNull
    String customerId;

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
