/*
 * Describes the form for emailing one record with a body built from a chosen template, declaring
 * its id, title, submit target and each field's editor, label and validation. The submit path is
 * built from the record's id, so the record must be set before submitting.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.EmailEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.template.TemplateDescriptor;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.Value;
import lombok.With;

/**
 * Lombok makes every field private and final with getters, and the with-methods return a changed
 * copy instead of mutating this one.
 */
@Value
@With
@Form(id = "recordTemplatedBodyMailSendRequest", title = "{mail.SendEmail}")
@FormSubmit(path = "/api/records/#{formObject.record.id}/templated-mail")
@AfterRequiredValidationViolation(bean = "recordTemplatedBodyMailSendRequestDefaulter")
public class RecordTemplatedBodyMailSendRequest {

    /**
     * Required because the submit path expression reads record.id.
     */
    @NotNull
    Record record;

    /**
     * A well-formed, non-blank address of 1 to 40 characters; a valid 41-character address still
     * fails the size check.
     */
    @FormPropertyLabel("{mail.EnterAddressForSendEmail}")
    @EmailEditor
    @Email
    @Size(min = 1, max = 40)
    @NotBlank
    String recipientEmail;

    /**
     * Non-blank and at most 200 characters.
     */
    @FormPropertyLabel("{mail.Subject}")
    @TextEditor
    @Size(min = 1, max = 200)
    @NotBlank
    String subject;

    @FormPropertyLabel("{commons.Format}")
    @SingleAcceptableEditor(valuesSourceBean = "recordTemplatedBodyMailSendRequestAcceptableTemplatesResolver", switchToInlineModeThreshold = 3)
    @NotNull
    TemplateDescriptor template;

}
