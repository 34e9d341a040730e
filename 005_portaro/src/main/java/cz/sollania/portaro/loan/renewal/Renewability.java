/*
 * Immutable result of a renewability check: a flag plus an optional reason. The renewable factory
 * never sets a reason, while a refusal may carry one or null.
 */
package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.commons.localization.Text;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Zda lze vypujcku prodlouzit; pokud ne, duvod.
 */
@Value
public class Renewability {

    boolean renewable;

    @Nullable Text reason;

    public static Renewability renewable() {
        return new Renewability(true, null);
    }

    public static Renewability notRenewable(@Nullable Text reason) {
        return new Renewability(false, reason);
    }
}
