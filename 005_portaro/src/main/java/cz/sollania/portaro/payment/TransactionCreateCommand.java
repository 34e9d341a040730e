package cz.sollania.portaro.payment;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Request to book a new transaction of the given amount (paymentId when it is part of a payment).
 */
public record TransactionCreateCommand(
        @NonNull Department department,
        @NonNull TypedUserAmount amount,
        @NonNull Instant creationDate,
        @NonNull BasicUser cashier,
        @NonNull Department cashierDepartment,
        @Nullable Integer paymentId
) {
}
