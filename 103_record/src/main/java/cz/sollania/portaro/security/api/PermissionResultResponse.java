/*
 * Flattens a PermissionResult into allowed plus the type and reason of its Forbidding. Both are
 * null when there is no Forbidding, as with allow().
 */
package cz.sollania.portaro.security.api;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.security.PermissionResult;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Vysledek overeni opravneni pro klienta: povoleno, jinak typ a duvod zakazu.
 */
public record PermissionResultResponse(
        boolean allowed,
        PermissionResult.@Nullable ForbidReasonType forbiddenType,
        @Nullable Text reason
) {

    public static PermissionResultResponse map(@NonNull PermissionResult source) {
        PermissionResult.Forbidding forbidding = source.forbidding();
        // A forbidden result built without a Forbidding also yields nulls here.
        return new PermissionResultResponse(
                source.allowed(),
                forbidding == null ? null : forbidding.type(),
                forbidding == null ? null : forbidding.reason());
    }
}
