package cz.sollania.portaro.conversation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Finished action that failed: the text says what went wrong (the exception's own text when it has
 * one, else its message), optionally prefixed by the text of the action. The exception itself is
 * not written into the answer (a Spring nested exception without cause is its own most specific
 * cause, which the JSON writer cannot follow).
 */
@Getter
public class ExceptionedFinishedResponse extends FinishedActionResponse {

    @JsonIgnore @NonNull private final Exception exception;
    @Nullable private Text actionText;

    public ExceptionedFinishedResponse(@NonNull Text text, @NonNull Exception exception) {
        super(text);
        this.exception = exception;
        withResponseType("ExceptionedFinishedResponse");
    }

    public ExceptionedFinishedResponse(@NonNull Exception exception) {
        this(exception instanceof Labeled labeled ? labeled.getText() : Texts.ofNative(String.valueOf(exception.getMessage())), exception);
    }

    public ExceptionedFinishedResponse withActionText(@NonNull Text actionText) {
        this.actionText = actionText;
        return this;
    }
}
