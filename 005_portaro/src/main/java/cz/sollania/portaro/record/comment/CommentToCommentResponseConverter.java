/*
 * Copies a comment into a response, unwrapping an anonymous creator to null and dropping the
 * delete date.
 */
package cz.sollania.portaro.record.comment;

import org.springframework.core.convert.converter.Converter;

public class CommentToCommentResponseConverter implements Converter<Comment, CommentResponse> {

    @Override
    public CommentResponse convert(Comment comment) {
        return new CommentResponse(
                comment.getId(),
                comment.getRecordId(),
                comment.getCreator().orElse(null),
                comment.getContent(),
                comment.getCreationDate()
        );
    }
}
