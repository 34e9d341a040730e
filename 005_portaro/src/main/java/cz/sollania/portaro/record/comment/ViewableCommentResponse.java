package cz.sollania.portaro.record.comment;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import lombok.NonNull;
import lombok.Value;

/**
 * Comment response with the flag whether the current user may delete it.
 */
@Value
public class ViewableCommentResponse {

    @JsonUnwrapped
    @NonNull CommentResponse comment;
    boolean deletable;
}
