/*
 * API form of RecordStatusTransition, with the target as a RecordStatusResponse and the permission
 * as a PermissionResultResponse.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.security.api.PermissionResultResponse;

import lombok.NonNull;

public record RecordStatusTransitionResponse(
        @NonNull RecordStatusResponse targetStatus,
        @NonNull PermissionResultResponse permission
) {

}
