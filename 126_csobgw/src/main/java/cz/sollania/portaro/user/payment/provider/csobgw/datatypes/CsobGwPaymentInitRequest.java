/*
 * Immutable request body for starting a payment, built through the all-args constructor that
 * Lombok's @Value generates and mapped by Jackson to the JSON keys named in each @JsonProperty.
 * That constructor throws NullPointerException for a null @NonNull field, while the @Nullable
 * fields may be left null.
 */
package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
public class CsobGwPaymentInitRequest {
    @NonNull
    @JsonProperty("merchantId")
    String merchantId;
    /**
     * Serialized under the key orderNo, not under the Java field name.
     */
    @NonNull
    @JsonProperty("orderNo")
    String orderNumber;
    /**
     * Held as a String, so the caller formats it before construction; it is sent as dttm.
     */
    @NonNull
    @JsonProperty("dttm")
    String timestamp;
    @NonNull
    @JsonProperty("payOperation")
    String payOperation;
    @NonNull
    @JsonProperty("payMethod")
    String payMethod;
    @NonNull
    @JsonProperty("totalAmount")
    Integer totalAmount;
    @NonNull
    @JsonProperty("currency")
    String currency;
    @NonNull
    @JsonProperty("closePayment")
    Boolean  closePayment;
    @NonNull
    @JsonProperty("returnUrl")
    String returnUrl;
    @NonNull
    @JsonProperty("returnMethod")
    String returnMethod;
    /**
     * Lombok stores the list as passed, so the field is final but the list stays mutable.
     */
    @NonNull
    @JsonProperty("cart")
    List<CsobGwCartObject> cart;
    @Nullable
    @JsonProperty("merchantData")
    String merchantData;
    @Nullable
    @JsonProperty("customerId")
    String customerId;
    @NonNull
    @JsonProperty("language")
    String language;
    @Nullable
    @JsonProperty("ttlSec")
    Integer ttlSec;
    @Nullable
    @JsonProperty("logoVersion")
    Integer logoVersion;
    @Nullable
    @JsonProperty("colorSchemeVersion")
    Integer colorSchemeVersion;
    @Nullable
    @JsonProperty("customExpiry")
    String customExpiry;
    /**
     * Not computed here; the caller supplies it with the other values.
     */
    @NonNull
    @JsonProperty("signature")
    String signature;
}
