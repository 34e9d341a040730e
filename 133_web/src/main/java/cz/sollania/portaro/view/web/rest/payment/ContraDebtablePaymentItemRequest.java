/*
 * Holds one payment item as read from JSON: a typed user amount and a flag saying whether a
 * matching contra-debt should be created. Owner, type and sum are delegated to the wrapped amount,
 * so the item can stand wherever a TypedUserAmount is expected. createContraDebt builds the
 * opposing balance from the item itself, but only when the flag is set.
 */
package cz.sollania.portaro.view.web.rest.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.experimental.FieldNameConstants;

import static java.util.Objects.requireNonNull;

@FieldNameConstants
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class ContraDebtablePaymentItemRequest implements TypedUserAmount {

	@NonNull TypedUserAmount typedUserAmount;
	boolean withContraDebt;

	/**
	 * This is the Jackson entry point. The sum check has to follow this(...) because that call
	 * must come first, so a zero or negative sum throws after the wrapper is built and the object
	 * never escapes.
	 */
	@JsonCreator
	public ContraDebtablePaymentItemRequest(
			@JsonProperty("owner") @NonNull BasicUser owner,
			@JsonProperty("sum") BigDecimal sum,
			@JsonProperty("type") @NonNull AmountType type,
			@JsonProperty("withContraDebt") boolean withContraDebt
	) {
		this(
				new UserTypedBilance(
						owner,
						sum,
						type),
				withContraDebt);

		NumberUtil.requirePositive(sum, () -> "Sum must be greater than zero");
	}

	/**
	 * This path has no positivity check on the sum; only the null check applies.
	 */
	public ContraDebtablePaymentItemRequest(@NonNull TypedUserAmount typedUserAmount, boolean withContraDebt) {
		this.typedUserAmount = requireNonNull(typedUserAmount);
		this.withContraDebt = withContraDebt;
	}

	public boolean isWithContraDebt() {
		return withContraDebt;
	}

	/**
	 * Callers are expected to test isWithContraDebt first, as PayApiController does when filtering
	 * items.
	 */
	public UserTypedBilance createContraDebt() {
		if (isWithContraDebt()) {
			return UserTypedBilance.createContra(this);
		} else {
			throw new IllegalStateException("Item is not with contra-debt");
		}
	}

	@Override
	public @NonNull BasicUser getOwner() {
		return typedUserAmount.getOwner();
	}

	@Override
	public AmountType getType() {
		return typedUserAmount.getType();
	}

	@Override
	public BigDecimal getSum() {
		return typedUserAmount.getSum();
	}

	@Override
	public String toString() {
		// For example, an amount that prints as X becomes "X with contra-debt" or "X without
		// contra-debt".
		return typedUserAmount + (withContraDebt ? " with" : " without") + " contra-debt";
	}
}
