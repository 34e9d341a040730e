/*
 * Pairs a status a record may move to with the permission result for making that move.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.security.PermissionResult;

import lombok.NonNull;

public record RecordStatusTransition(
        @NonNull RecordStatus targetStatus,
        @NonNull PermissionResult permission
) {

}
