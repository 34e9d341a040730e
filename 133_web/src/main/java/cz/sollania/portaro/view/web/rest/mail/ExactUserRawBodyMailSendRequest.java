/*
 * Form-backed request for mailing chosen system users rather than raw addresses.
 * MailApiController.sendExactUserMail consumes it and sends the mail from the active user.
 * Recipients must be a non-empty list of non-null users, each picked with a user search editor.
 * The API schema describes recipients as an array of integers. The subject must be non-blank and 1
 * to 60 characters, the Markdown body may be null, and attachments must be present but may be an
 * empty list.
 */
package cz.sollania.portaro.view.web.rest.mail;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.list.ListEditor;
import cz.sollania.portaro.form.editor2.markdown.MarkdownEditor;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParameters;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.user.User;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import org.springframework.lang.Nullable;

/**
 * The form id and the submit path bind this form to the exact-user endpoint; the title is a
 * message code resolved per locale.
 */
@Form(id = "exactUserMailSending", title = "{mail.SendEmail}")
@FormSubmit(path = MailApiController.EXACT_USER_MAIL_PATH)
public record ExactUserRawBodyMailSendRequest(
        @ArraySchema(schema = @Schema(implementation = Integer.class))
        @FormPropertyLabel("{message.TargetUser}")
        @NotEmpty @ListEditor(autoCreateNewItemIfRequired = false, prototypeBeanName = "newUserCreatorBean")
        List<@NotNull @SearchOrEditEditor(staticSearchParameters = @StaticSearchParameters(kind = "user", type = "user-search"))
                             @ValueEditorAlias(ValueEditorAliasType.USER) User> recipients,
        @FormPropertyLabel("{mail.Subject}")
        @TextEditor @Size(min = 1, max = 60) @NotBlank String subject,
        @FormPropertyLabel("{mail.Body}")
        @Nullable @MarkdownEditor String body,
        @NotNull List<IDdFile> attachments
) {

}
