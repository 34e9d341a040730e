/*
 * The outcome of one access filter: a decision plus a localized reason, which only deny ever sets.
 * allow() and next() return shared instances, while each deny(...) builds a new one.
 */
package cz.sollania.portaro.filter;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Rozhodnutí filtru: povolit, zamítnout (s důvodem), nebo nerozhodnout a nechat rozhodnutí dalšímu filtru.
 */
public record FilterResult(@NonNull Decision decision, @Nullable Text reason) {

    public enum Decision { ALLOW, DENY, NEXT }

    /**
     * These can be shared because they carry no reason. Records compare by value, so equals still
     * holds against newly built equal results.
     */
    private static final FilterResult ALLOW = new FilterResult(Decision.ALLOW, null);
    private static final FilterResult NEXT = new FilterResult(Decision.NEXT, null);

    public static FilterResult allow() {
        return ALLOW;
    }

    public static FilterResult deny(@NonNull Text reason) {
        return new FilterResult(Decision.DENY, reason);
    }

    public static FilterResult next() {
        return NEXT;
    }

    /**
     * Only DENY counts here; both ALLOW and NEXT give false.
     */
    public boolean isDenied() {
        return decision == Decision.DENY;
    }
}
