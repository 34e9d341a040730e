/*
 * Immutable request body for sending a templated mail. Validation requires a non-blank,
 * well-formed recipient address, a non-blank subject and a non-null template descriptor.
 */
package cz.sollania.portaro.view.web.rest.mail;

import cz.sollania.portaro.template.TemplateDescriptor;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Value;
import lombok.experimental.FieldNameConstants;

@Value
@FieldNameConstants
public class TemplatedBodyMailSendRequest {

    @NotBlank @Email String recipientEmail;

    @NotBlank String subject;

    @NotNull TemplateDescriptor template;

}
