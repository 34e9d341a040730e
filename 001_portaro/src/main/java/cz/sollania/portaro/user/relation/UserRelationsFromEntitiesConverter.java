/*
 * Converts relation entities into UserRelation values. It loads the source and target users by id
 * and maps the stored type number through RelationType.byId.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class UserRelationsFromEntitiesConverter implements Converter<List<UserRelationEntity>, List<UserRelation>> {

    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public @NonNull List<UserRelation> convert(@NonNull List<UserRelationEntity> entities) {
        // Each entity costs two user loads, and input order is kept. An unknown type number makes
        // byId throw IllegalArgumentException, which fails the whole conversion.
        return entities.stream()
                .map(entity -> new UserRelation(
                        basicUserLoader.getById(entity.getSourceUserId()),
                        basicUserLoader.getById(entity.getTargetUserId()),
                        RelationType.byId(entity.getRelationTypeId())))
                .toList();
    }
}
