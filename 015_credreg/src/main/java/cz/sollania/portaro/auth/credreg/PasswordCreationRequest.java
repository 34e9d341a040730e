/*
 * Form request that sets the first password of a user who has none. It is shown as the
 * passwordCreation form and submitted to the password set path of the credentials registration
 * API. ConstructorProperties names the constructor arguments so the request can be built from
 * submitted values.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.password.PasswordEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Vytvoreni hesla pro uzivatele, ktery ho jeste nema.
 */
@Form(id = "passwordCreation", title = "{registrace.credentials.CreatePassword}")
@FormSubmit(path = UserCredentialsRegistrationApiController.CREDENTIALS_REGISTRATION_ROOT_PATH + UserCredentialsRegistrationApiController.PASSWORD_SET_URL_PART)
@Value
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"user", "password"}))
public class PasswordCreationRequest {

    @NotNull User user;

    // Nullable so an unfilled form can still be bound, but NotBlank then rejects null, empty and
    // whitespace-only values; the editor is adjusted by the modifier named
    // userRegistrationPasswordEditorAnnotationModifier.
    @FormPropertyLabel("{registrace.passwordLabel}")
    @ValueEditorModifier("userRegistrationPasswordEditorAnnotationModifier")
    @PasswordEditor
    @NotBlank
    @Nullable String password;
}
