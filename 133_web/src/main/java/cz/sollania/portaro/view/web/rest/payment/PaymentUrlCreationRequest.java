/*
 * Request body for creating a payment URL, pairing the payer with the item selection; bean
 * validation rejects either being null.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.user.BasicUser;

import jakarta.validation.constraints.NotNull;

public record PaymentUrlCreationRequest(@NotNull BasicUser payer,
                                        @NotNull PaymentItemsSpecRequest itemsSpec) {
}
