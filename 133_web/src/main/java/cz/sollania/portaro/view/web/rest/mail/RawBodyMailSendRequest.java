/*
 * Form-backed request for mailing arbitrary e-mail addresses, posted to MailApiController's
 * MAIL_PATH and sent from the system sender. Recipients form a set, so a duplicate address is kept
 * once. There must be at least one recipient, and each must be a non-null valid e-mail of 1 to 40
 * characters. The subject must be non-blank and at most 60 characters. The Markdown body may be
 * null, and attachments must be a non-null list.
 */
package cz.sollania.portaro.view.web.rest.mail;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.list.ListEditor;
import cz.sollania.portaro.form.editor2.markdown.MarkdownEditor;
import cz.sollania.portaro.form.editor2.text.EmailEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.id.IDdFile;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Set;

import org.springframework.lang.Nullable;

/**
 * Form id "mailSending" and the MAIL_PATH submit target tie this form to sendMail.
 */
@Form(id = "mailSending", title = "{mail.SendEmail}")
@FormSubmit(path = MailApiController.MAIL_PATH)
public record RawBodyMailSendRequest(
        @FormPropertyLabel("{mail.EnterAddressForSendEmail}")
        @ListEditor
        @NotEmpty
        Set<@EmailEditor @Email @Size(min = 1, max = 40) @NotNull String> recipients,
        @FormPropertyLabel("{mail.Subject}")
        @TextEditor @Size(min = 1, max = 60) @NotBlank String subject,
        @FormPropertyLabel("{mail.Body}")
        @Nullable @MarkdownEditor String body,

        @NotNull List<IDdFile> attachments
) {

}
