package cz.sollania.portaro.security;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Vysledek overeni opravneni: povoleno, nebo zakazano s duvodem (forbidding).
 */
public record PermissionResult(
        boolean allowed,
        @Nullable Forbidding forbidding
) {

    private static final PermissionResult ALLOWED = new PermissionResult(true, null);

    public static PermissionResult allow() {
        return ALLOWED;
    }

    public static PermissionResult forbidden(@NonNull Text reason) {
        return new PermissionResult(false, new Forbidding(ForbiddenType.FORBIDDEN, reason));
    }

    public enum ForbiddenType {
        FORBIDDEN
    }

    public record Forbidding(
            @NonNull ForbiddenType type,
            @NonNull Text reason
    ) {}
}
