/*
 * Maps each relation to an entity that holds only the ids of its source, target and relation type,
 * keeping the list order; an empty list gives an empty list.
 */
package cz.sollania.portaro.user.relation;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class UserRelationsToEntitiesConverter implements Converter<List<UserRelation>, List<UserRelationEntity>> {

    @Override
    public @NonNull List<UserRelationEntity> convert(@NonNull List<UserRelation> userRelations) {
        // toList gives an unmodifiable list.
        return userRelations.stream()
                .map(userRelation -> new UserRelationEntity(
                        userRelation.getSource().getId(),
                        userRelation.getTarget().getId(),
                        userRelation.getRelationType().getId()))
                .toList();
    }
}
