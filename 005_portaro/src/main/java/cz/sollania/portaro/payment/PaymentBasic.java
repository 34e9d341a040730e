/*
 * Payment backed by a pay command. The provider, payer, cashier, department, items and sum are
 * read from the command on each call, while the id, the dates and the error are its own mutable
 * state. getState derives the state from the dates by priority, and setNewState sets or clears
 * dates so that the derived state moves to the requested one.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

/**
 * Payment of a pay command; its state follows from which of its dates is set.
 */
@Getter
@Setter
@ToString
public class PaymentBasic implements Payment {

    /**
     * Stays null until a caller sets it through the generated setter.
     */
    @Nullable private Integer id;
    @NonNull private final PayCommand request;
    @NonNull private final Instant createDate;
    @Nullable private Instant payDate;
    @Nullable private Instant cancelDate;
    @Nullable private Instant refundDate;
    @Nullable private Instant timeoutDate;
    @Nullable private String error;

    public PaymentBasic(@NonNull PayCommand request, @NonNull Instant createDate) {
        this.request = request;
        this.createDate = createDate;
    }

    @Override
    public @NonNull String getProvider() {
        return request.provider();
    }

    @Override
    public @NonNull BasicUser getPayer() {
        return request.payer();
    }

    @Override
    public @Nullable BasicUser getCashier() {
        return request.cashier();
    }

    @Override
    public @NonNull Department getDepartment() {
        return request.department();
    }

    @Override
    public @NonNull List<TypedUserAmount> getItems() {
        // Returns a new list on each call, so changing it does not change the command's item
        // group.
        return new ArrayList<>(request.items().getAmounts());
    }

    @Override
    public @NonNull BigDecimal getSumToPay() {
        return request.sumToPay();
    }

    @Override
    public @NonNull PaymentState getState() {
        // The order of checks sets the priority: refund over pay, pay over cancel, cancel over
        // timeout. For example, a payment with both a pay date and a timeout date reads as PAID.
        if (refundDate != null) {
            return PaymentState.REFUNDED;
        }
        if (payDate != null) {
            return PaymentState.PAID;
        }
        if (cancelDate != null) {
            return PaymentState.CANCELED;
        }
        if (timeoutDate != null) {
            return PaymentState.TIMEOUTED;
        }
        return PaymentState.CREATED;
    }

    @Override
    public boolean setNewState(@NonNull PaymentState state) {
        // Returns false without touching any date when the derived state already equals the
        // requested one.
        if (getState() == state) {
            return false;
        }
        Instant now = Instant.now();
        switch (state) {
            // Going back to CREATED clears all four dates, since any date left set would override
            // it in getState.
            case CREATED -> {
                payDate = null;
                cancelDate = null;
                refundDate = null;
                timeoutDate = null;
            }
            case PAID -> payDate = now;
            case CANCELED -> {
                // a paid payment the gateway revoked is cancelled, so it is paid no more
                cancelDate = now;
                payDate = null;
            }
            case TIMEOUTED -> timeoutDate = now;
            // Both refund states set the same date, which getState reads as REFUNDED.
            case REFUNDED, PARTIALLY_REFUNDED -> refundDate = now;
        }
        return true;
    }
}
