package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Payment (row of platby_placeni) of some amounts (items) by a provider.
 */
public interface Payment extends Identified<Integer> {

    void setId(Integer id);

    @NonNull String getProvider();

    @NonNull BasicUser getPayer();

    @Nullable BasicUser getCashier();

    @NonNull Department getDepartment();

    @NonNull List<TypedUserAmount> getItems();

    @NonNull BigDecimal getSumToPay();

    @NonNull PaymentState getState();

    /**
     * Moves the payment to the state (sets its date to now); returns whether the state changed.
     */
    boolean setNewState(@NonNull PaymentState state);

    @NonNull Instant getCreateDate();

    @Nullable Instant getPayDate();

    @Nullable Instant getCancelDate();

    @Nullable Instant getRefundDate();

    @Nullable Instant getTimeoutDate();

    @Nullable String getError();

    void setError(@Nullable String error);
}
