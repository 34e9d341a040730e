/*
 * Immutable pay command holding the provider name, payer, optional cashier, department and items,
 * plus a context department and an optional authentication; the shorter constructor fills the
 * context from the department and leaves the authentication null.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record BasicPayCommand(
        @NonNull String provider,
        @NonNull BasicUser payer,
        @Nullable BasicUser cashier,
        @NonNull Department department,
        @NonNull AmountGroup<? extends TypedUserAmount> items,
        @NonNull Department ctx,
        @Nullable UserAuthentication currentAuth
) implements PayCommand {

    /**
     * Command of an already existing payment (e.g. loaded), without authentication.
     */
    public BasicPayCommand(@NonNull String provider, @NonNull BasicUser payer, @Nullable BasicUser cashier, @NonNull Department department, @NonNull AmountGroup<? extends TypedUserAmount> items) {
        // The department doubles as the context here, so ctx() is never null for commands built
        // this way.
        this(provider, payer, cashier, department, items, department, null);
    }
}
