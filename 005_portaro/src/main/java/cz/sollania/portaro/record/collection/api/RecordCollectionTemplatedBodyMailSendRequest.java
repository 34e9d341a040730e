package cz.sollania.portaro.record.collection.api;

import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.EmailEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.BeforeRequiredValidation;
import cz.sollania.portaro.form.validation.RequiredFieldsValidation;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.template.TemplateDescriptor;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotNull;

import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Sending the records of a collection by e-mail, with the body built by a template. Missing
 * recipient (the user's e-mail), subject and template are defaulted before the required check;
 * a recipient still missing gives the form back, its template chosen among those of
 * recordCollectionTemplatedBodyMailSendRequestAcceptableTemplatesResolver.
 */
@With
@Form(id = "recordCollectionTemplatedBodyMailSendRequest", title = "{mail.SendEmail}")
@FormSubmit(path = "/api/record-collections/mail")
@BeforeRequiredValidation(bean = "recordCollectionTemplatedBodyMailSendRequestDefaulter")
public record RecordCollectionTemplatedBodyMailSendRequest(
        @NotNull RecordCollection recordCollection,
        @FormPropertyLabel("{mail.EnterAddressForSendEmail}") @EmailEditor @NotNull(groups = RequiredFieldsValidation.class) @Email String recipientEmail,
        @FormPropertyLabel("{mail.Subject}") @TextEditor @Nullable String subject,
        @FormPropertyLabel("{commons.Format}") @SingleAcceptableEditor(valuesSourceBean = "recordCollectionTemplatedBodyMailSendRequestAcceptableTemplatesResolver", switchToInlineModeThreshold = 3) @Nullable TemplateDescriptor template
) {
}
