/*
 * Exposes PermissionResultResponse.map as a Function, so results convert wherever a mapping
 * function is expected.
 */
package cz.sollania.portaro.security.api;

import cz.sollania.portaro.security.PermissionResult;

import java.util.function.Function;

import lombok.NonNull;

public class PermissionResultToResponseConverter implements Function<@NonNull PermissionResult, @NonNull PermissionResultResponse> {

    @Override
    public @NonNull PermissionResultResponse apply(@NonNull PermissionResult source) {
        return PermissionResultResponse.map(source);
    }
}
