/*
 * Immutable holder for a payment gateway reply, with each field filled from the JSON key named in
 * its Jackson annotation; Lombok's @Value generates the getters, equality and all-args
 * constructor.
 */
package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
public class CsobGwPaymentResponse {
    @NonNull
    @JsonProperty("payId")
    private final String payId;
    /**
     * Read from the "dttm" key and kept as the raw string, without parsing into a date type.
     */
    @NonNull
    @JsonProperty("dttm")
    private final String timestamp;
    @NonNull
    @JsonProperty("resultCode")
    private final Integer resultCode;
    @NonNull
    @JsonProperty("resultMessage")
    private final String resultMessage;
    @Nullable
    @JsonProperty("paymentStatus")
    private final Integer paymentStatus;
    @Nullable
    @JsonProperty("authCode")
    private final String authCode;
    @Nullable
    @JsonProperty("customerCode")
    private final String customerCode;
    @Nullable
    @JsonProperty("statusDetail")
    private final String statusDetail;
    /**
     * Kept exactly as received; nothing in this class checks it.
     */
    @NonNull
    @JsonProperty("signature")
    private final String signature;
}
