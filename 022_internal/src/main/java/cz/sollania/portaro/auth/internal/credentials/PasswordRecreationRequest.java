/*
 * Carries the form submission for setting a new password: a required user and a non-blank
 * password, shown as form "passwordRecreation" and posted to /api/users/password-recreation. The
 * password field uses a password editor that the bean named
 * passwordRecreationPasswordEditorAnnotationModifier may adjust.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.password.PasswordEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

@Form(
        id = "passwordRecreation",
        title = "{login.resetPassword.EnterNewPassword}"
)
@FormSubmit(path = "/api/users/password-recreation")
public record PasswordRecreationRequest(
        @NotNull User user,
        @FormPropertyLabel("{registrace.passwordLabel}")
        @ValueEditorModifier("passwordRecreationPasswordEditorAnnotationModifier")
        @PasswordEditor
        @NotBlank
        String password) {

        /**
         * Constants equal to the record component names; keep them in step if a component is
         * renamed.
         */
        public static final class Fields{
                public static final String user = "user";
                public static final String password = "password";
        }
}
