package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

/**
 * Deletion of all relations in which the user is the source (his memberships and the
 * representations of him).
 */
public record UserRelationsBySourceUserDeleteCommand(
        @NonNull BasicUser sourceUser,
        @NonNull Department ctx
) {
}
