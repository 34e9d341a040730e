package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.formannotation.annotations.form.Form;
import cz.sollania.portaro.formannotation.annotations.form.FormPropertyLabel;
import cz.sollania.portaro.formannotation.annotations.formsubmit.FormSubmit;
import cz.sollania.portaro.formannotation.annotations.validation.AfterIntegrityValidationViolation;
import cz.sollania.portaro.formannotation.annotations.valueeditor.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.formannotation.annotations.valueeditor.text.EmailEditor;
import cz.sollania.portaro.formannotation.annotations.valueeditor.text.TextEditor;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.template.TemplateDescriptor;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.Value;
import lombok.With;

@Value
@With
@Form(id = "recordTemplatedBodyMailSendRequest", title = "{mail.SendEmail}")
@FormSubmit(path = "/api/records/#{formObject.record.id}/templated-mail")
@AfterIntegrityValidationViolation(bean = "recordTemplatedBodyMailSendRequestDefaulter")
public class RecordTemplatedBodyMailSendRequest {

    @NotNull
    Record record;

    /**
     * Both min 1 and NotBlank apply: an empty or whitespace-only address is rejected, and anything
     * over 40 characters fails even if it is a valid email.
     */
    @FormPropertyLabel("{mail.EnterAddressForSendEmail}")
    @EmailEditor
    @Email
    @Size(min = 1, max = 40)
    @NotBlank
    String recipientEmail;

    @FormPropertyLabel("{mail.Subject}")
    @TextEditor
    @Size(min = 1, max = 200)
    @NotBlank
    String subject;

    /**
     * Choices come from the named resolver bean; with more than 3 acceptable templates the editor
     * leaves inline mode.
     */
    @FormPropertyLabel("{commons.Format}")
    @SingleAcceptableEditor(valuesSourceBean = "recordTemplatedBodyMailSendRequestAcceptableTemplatesResolver", switchToInlineModeThreshold = 3)
    @NotNull
    TemplateDescriptor template;

}
