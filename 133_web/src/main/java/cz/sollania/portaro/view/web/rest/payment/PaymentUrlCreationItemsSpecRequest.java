/*
 * Immutable request value holding two optional lists, owner ids and amount types, with Lombok
 * generating getters, constructor and field-name constants.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.finance.AmountType;

import java.util.List;

import lombok.Value;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

@Value
@FieldNameConstants
public class PaymentUrlCreationItemsSpecRequest {

    @Nullable List<Integer> owner;
    @Nullable List<AmountType> amountType;
}
