/*
 * Form object for creating a comment, which the form annotations expose as the commentCreation
 * form submitting to /api/comments.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorType;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.Value;

@Value
@Form(id = "commentCreation", title = "{comments.AddOwnComment}")
@FormSubmit(path = "/api/comments")
public class CommentCreationRequest {

    /**
     * Carries no validation constraint, so it may be null after binding.
     */
    BasicUser creator;

    /**
     * Must be present, and its id becomes the record id of the new comment.
     */
    @NotNull Record record;
    
    /**
     * The text must be non-blank and at most 2048 characters, so a value of only spaces fails
     * NotBlank even though it passes Size.
     */
    @FormPropertyLabel("{comment.content}")
    @TextEditor(type = TextValueEditorType.TEXTAREA,
            editorOptions = @EditorOptions(placeholder = "{detail.semZadejteKomentar}"))
    @NotBlank
    @Size(min = 1, max = 2048)
    String content;
    
}
