package cz.sollania.portaro.record.collection.api;

import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.template.TemplateDescriptor;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotNull;

import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Sending the records of a collection by e-mail, with the body built by a template. Missing
 * recipient, subject and template are defaulted.
 */
@With
public record RecordCollectionTemplatedBodyMailSendRequest(
        @NotNull RecordCollection recordCollection,
        @Nullable @Email String recipientEmail,
        @Nullable String subject,
        @Nullable TemplateDescriptor template
) {
}
