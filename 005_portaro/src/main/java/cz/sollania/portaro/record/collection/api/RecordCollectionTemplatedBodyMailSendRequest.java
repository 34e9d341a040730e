package cz.sollania.portaro.record.collection.api;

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
 * recipient (the user's e-mail), subject and template are defaulted before the required check.
 */
@With
@BeforeRequiredValidation(bean = "recordCollectionTemplatedBodyMailSendRequestDefaulter")
public record RecordCollectionTemplatedBodyMailSendRequest(
        @NotNull RecordCollection recordCollection,
        @NotNull(groups = RequiredFieldsValidation.class) @Email String recipientEmail,
        @Nullable String subject,
        @Nullable TemplateDescriptor template
) {
}
