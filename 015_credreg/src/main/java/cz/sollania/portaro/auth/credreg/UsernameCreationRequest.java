/*
 * Form request that sets the first username of a user who has none. It is shown as the
 * usernameCreation form and submitted to the username set path of the credentials registration
 * API. The argument names declared by ConstructorProperties let it be built from submitted values.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.property.RemoteValidator;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Vytvoreni uzivatelskeho jmena pro uzivatele, ktery ho jeste nema.
 */
@Form(id = "usernameCreation", title = "{registrace.credentials.CreateUsername}")
@FormSubmit(path = UserCredentialsRegistrationApiController.CREDENTIALS_REGISTRATION_ROOT_PATH + UserCredentialsRegistrationApiController.USERNAME_SET_URL_PART)
@Value
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"user", "username"}))
public class UsernameCreationRequest {

    @NotNull User user;

    // Nullable so an unfilled form can still be bound, while NotBlank rejects null, empty and
    // whitespace-only values; RemoteValidator points the form to the username validation path of
    // the same API for checking the value.
    @FormPropertyLabel("{registrace.usernameLabel}")
    @TextEditor
    @NotBlank
    @RemoteValidator(path = UserCredentialsRegistrationApiController.CREDENTIALS_REGISTRATION_ROOT_PATH + UserCredentialsRegistrationApiController.USERNAME_VALIDATION_URL_PART)
    @Nullable String username;
}
