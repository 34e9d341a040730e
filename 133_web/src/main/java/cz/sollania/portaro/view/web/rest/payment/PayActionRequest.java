/*
 * Immutable body of a pay action request.
 */
package cz.sollania.portaro.view.web.rest.payment;

import jakarta.validation.constraints.NotNull;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"provider", "payer", "department", "itemsSpec"})))
public class PayActionRequest {
    @NonNull
    String provider;

    @NonNull
    Integer payer;

    @NonNull
    Integer department;

    // Unlike the other fields, null is rejected here only by Bean Validation.
    @NotNull
    PaymentActionItemsSpecRequest itemsSpec;
}
