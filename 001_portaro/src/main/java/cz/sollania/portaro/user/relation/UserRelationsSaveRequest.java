/*
 * Carries the relations to delete and those to upsert in one save; both lists must be non-null,
 * and Lombok's @Data adds getters, equality and toString.
 */
package cz.sollania.portaro.user.relation;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"userRelationsToDelete", "userRelationsToUpsert"}))
public final class UserRelationsSaveRequest {

    @NonNull
    private final List<UserRelation> userRelationsToDelete;
    @NonNull
    private final List<UserRelation> userRelationsToUpsert;
}
