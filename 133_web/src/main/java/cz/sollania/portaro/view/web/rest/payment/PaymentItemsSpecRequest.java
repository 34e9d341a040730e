/*
 * Request body describing which payment items to select: by owners, by a direct payment owner and
 * by amount types, each of which may be absent.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.With;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

/**
 * Lombok adds a withX copy method per component and a Fields class holding each component name as
 * a string constant.
 */
@With
@FieldNameConstants
public record PaymentItemsSpecRequest(@Nullable List<BasicUser> owner,
                                      @Nullable BasicUser directPaymentOwner,
                                      @Nullable List<AmountType> amountType) {
}
