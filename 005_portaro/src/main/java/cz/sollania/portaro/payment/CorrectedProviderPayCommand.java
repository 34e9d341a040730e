/*
 * Wraps another pay command and answers provider() from its own component, while every other
 * accessor delegates to the wrapped command, so sumToPay() still totals the wrapped items.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * The command with the provider name replaced (e.g. a type resolved to the concrete provider).
 */
public record CorrectedProviderPayCommand(@NonNull PayCommand target, @NonNull String provider) implements PayCommand {

    @Override
    public @NonNull BasicUser payer() {
        // Each accessor reads the target on every call and stores nothing itself.
        return target.payer();
    }

    @Override
    public @Nullable BasicUser cashier() {
        return target.cashier();
    }

    @Override
    public @NonNull Department department() {
        return target.department();
    }

    @Override
    public @NonNull AmountGroup<? extends TypedUserAmount> items() {
        return target.items();
    }

    @Override
    public @NonNull Department ctx() {
        // Context and authentication also come from the target, so the provider name is the only
        // thing that differs.
        return target.ctx();
    }

    @Override
    public @Nullable UserAuthentication currentAuth() {
        return target.currentAuth();
    }
}
