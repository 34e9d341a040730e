package cz.sollania.portaro.user.payment.provider.csobgw.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.Value;

/**
 * One item of the cart shown at the gateway; the amount in the smallest currency unit.
 */
@Value
public class CsobGwCartObject {

    @JsonProperty("name")
    @NonNull
    String name;

    @JsonProperty("quantity")
    @NonNull
    Integer quantity;

    @JsonProperty("amount")
    @NonNull
    Integer amount;

    @JsonProperty("description")
    @NonNull
    String description;
}
