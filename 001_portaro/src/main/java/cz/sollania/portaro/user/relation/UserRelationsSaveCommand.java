package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

/**
 * Relations to delete and relations to create (or keep), saved together on the department.
 */
public record UserRelationsSaveCommand(
        @NonNull List<UserRelation> userRelationsToDelete,
        @NonNull List<UserRelation> userRelationsToUpsert,
        @NonNull Department ctx
) {}
