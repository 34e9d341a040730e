/*
 * Client input for an offer, validated so quantity is at least 1, price carries @Min(0) and note
 * may be absent.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.finance.Price;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

public record OfferRequest(
        @NotNull String demandId,
        @NotNull @Min(1) Integer quantity,
        @NotNull @Min(0) Price price,
        @Nullable String note
) {
}
