/*
 * Rebuilds comments from rows in a single pass. The users are loaded for all rows together first,
 * then each row is copied into a Comment along with its looked-up creator.
 */
package cz.sollania.portaro.record.comment;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Turns comment rows into comments; creators are batch loaded, anonymous rows stay without creator.
 */
@RequiredArgsConstructor
public class EntitiesToCommentsConverter implements Converter<List<? extends CommentEntity>, List<Comment>> {

    @NonNull
    private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public List<Comment> convert(@NonNull List<? extends CommentEntity> entities) {
        // This maps each row to its creator user. The nullable loader gives null for rows without
        // a creator id, so anonymous comments keep a null creator.
        final var entityToCreatorMap = BatchFiller.of(basicUserLoader).loadNullable(entities, CommentEntity::getCreatorId);
        // The input order of the rows is kept in the output list.
        return ListUtil.convert(entities, entity -> new Comment(
                entity.getId(),
                entity.getRecordId(),
                entityToCreatorMap.get(entity),
                entity.getContent(),
                entity.getCreationDate(),
                entity.getDeleteDate().orElse(null)
        ));
    }
}
