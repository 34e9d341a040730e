/*
 * Holds optional owner and amount-type id lists; Jackson leaves null lists out when serializing.
 */
package cz.sollania.portaro.view.web.rest.payment;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import org.springframework.lang.Nullable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public record PaymentActionItemsSpecRequest(
        @Nullable List<Integer> owner,
        @Nullable List<Integer> amountType
) {}
