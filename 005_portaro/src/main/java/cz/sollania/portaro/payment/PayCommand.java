/*
 * Describes one payment request: who pays, who takes the payment, where, which amounts and under
 * which provider name. sumToPay() derives the total from the items, and isOfType hands the
 * provider check to PaymentUtil.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Request to pay the given amounts by the given provider.
 */
public interface PayCommand {

    @NonNull String provider();

    @NonNull BasicUser payer();

    @Nullable BasicUser cashier();

    /**
     * Department (cash desk) where the payment is taken.
     */
    @NonNull Department department();

    @NonNull AmountGroup<? extends TypedUserAmount> items();

    /**
     * The department the command is issued in; the full BasicPayCommand constructor lets it differ
     * from department().
     */
    @NonNull Department ctx();

    @Nullable UserAuthentication currentAuth();

    /**
     * Implementations that do not override this get the item group's own total.
     */
    default @NonNull BigDecimal sumToPay() {
        return items().getSum();
    }

    static boolean isOfType(@NonNull String providerName, @NonNull String type) {
        return PaymentUtil.isOfType(providerName, type);
    }
}
