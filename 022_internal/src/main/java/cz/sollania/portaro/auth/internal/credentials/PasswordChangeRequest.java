/*
 * Form model for changing a password. Its annotations declare the form id, the title key and the
 * submit path. The old password field gets a remote validator that sends the whole form, and
 * @OldPasswordCorrect checks it against the user. @With gives copy-with methods, and
 * @FieldNameConstants produces Fields.oldPassword, which the validator uses to attach its error to
 * that field.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.password.PasswordEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.property.RemoteValidator;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.With;
import lombok.experimental.FieldNameConstants;

@Form(id = "passwordChange", title = "{konto.zmenaHesla}")
@FormSubmit(path = "/api/users/password-change")
@OldPasswordCorrect
@With
@FieldNameConstants(asEnum = false)
public record PasswordChangeRequest(@NotNull User user,
                                    @FormPropertyLabel("{konto.aktualniHeslo}") @PasswordEditor @NotBlank @RemoteValidator(path = "/api/users/password-change-validator", sendWholeForm = true) String oldPassword,
                                    @FormPropertyLabel("{registrace.passwordLabel}") @ValueEditorModifier("passwordChangePasswordEditorAnnotationModifier") @PasswordEditor @NotBlank String newPassword) {
}
