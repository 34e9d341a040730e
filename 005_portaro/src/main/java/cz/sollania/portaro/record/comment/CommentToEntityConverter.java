/*
 * Writes every field of the comment to the row form. The creator object becomes its id, and the
 * Optional values become nullable columns.
 */
package cz.sollania.portaro.record.comment;

import cz.sollania.portaro.commons.object.Identified;

import org.springframework.core.convert.converter.Converter;

/**
 * Flattens a comment into its row form, keeping only the creator's id.
 */
public class CommentToEntityConverter implements Converter<Comment, CommentEntity> {

    @Override
    public CommentEntity convert(Comment comment) {
        // An anonymous comment gets a null creator id, and an undeleted comment gets a null delete
        // date.
        return new CommentEntity(
                comment.getId(),
                comment.getRecordId(),
                comment.getCreator().map(Identified::getId).orElse(null),
                comment.getContent(),
                comment.getCreationDate(),
                comment.getDeleteDate().orElse(null)
        );
    }
}
