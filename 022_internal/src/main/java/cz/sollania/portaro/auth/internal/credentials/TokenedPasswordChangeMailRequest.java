/*
 * Describes the form for requesting a password-reset mail: the user types an email, and a user
 * field appears once the email is filled. Nested classes whose names match the bean names in the
 * annotations supply the behaviour. Before required-field validation, the pre-validation modifier
 * searches users by that email on the department and fills in the user when exactly one matches.
 * Otherwise the user must be picked from the list the resolver returns, and the resolver fails
 * when none match. Once an email is present, the editor modifier hides the email field.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.SeveritedItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.annotation.EditorConditionalOnFilledField;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.EmailEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.BeforeRequiredValidation;
import cz.sollania.portaro.form.validation.RequiredFieldsValidation;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.With;

@Form(
        id = "tokenedPasswordChangeRequest",
        title = "{mail.SendEmail}",
        footer = {"{login.resetPassword.sendMailForm.PoPotvrzeniPoslemeEmail}",
                "{login.resetPassword.sendMailForm.OdkazBudeFunkcniJenXMinut:20}"}
)
@FormSubmit(path = "/api/users/tokened-password-change-mail")
@BeforeRequiredValidation(bean = "tokenedPasswordChangeMailRequestPreRequiredValidationModifier")
@With
public record TokenedPasswordChangeMailRequest(
        @FormPropertyLabel("{mail.EnterYourEmailAddress}")
        @EmailEditor
        @ValueEditorModifier("tokenedPasswordChangeMailRequestEmailEditorModifier")
        @Email @Size(min = 1, max = 40) @NotBlank
        String email,
        @FormPropertyLabel("Uživatel")
        @EditorConditionalOnFilledField("email")
        @SingleAcceptableEditor(valuesSourceBean = "tokenedPasswordChangeMailRequestAllowedBasicUsersResolver")
        @NotNull(groups = RequiredFieldsValidation.class)
        BasicUser user) {

        // Returns a possibly new record instead of changing the one passed in, using the
        // department as the search context.
        @AllArgsConstructor
        public static class TokenedPasswordChangeMailRequestPreRequiredValidationModifier implements TypedDepartmentedObjectModifier<TokenedPasswordChangeMailRequest>{

                @NonNull
                private final ItemCustomizableContextualSearchFunction<String, Department, List<BasicUser>> contextualEmailUsersLoader;

                @Override
                public TokenedPasswordChangeMailRequest modify(TokenedPasswordChangeMailRequest formObject, Department ctx) {
                        if (formObject.email() != null) {
                                // The params customizer does nothing, so the search is driven only
                                // by the email and the department.
                                List<BasicUser> users = contextualEmailUsersLoader.getOn(formObject.email(), params -> {}, ctx);
                                // Only an unambiguous match is filled in: zero or several matching
                                // users leave the user null for the person to choose.
                                if (users.size() == 1) {
                                        formObject = formObject.withUser(users.get(0));
                                }
                        }
                        return formObject;
                }
        }

        // Supplies the choices offered by the single-acceptable user editor, searching by the
        // form's email on the department.
        @AllArgsConstructor
        public static class TokenedPasswordChangeMailRequestAllowedBasicUsersResolver implements AcceptableValuesResolver<TokenedPasswordChangeMailRequest, BasicUser> {

                @NonNull
                private final ItemCustomizableContextualSearchFunction<String, Department, List<BasicUser>> contextualEmailUsersLoader;

                @Override
                public List<BasicUser> resolveAcceptableValues(TokenedPasswordChangeMailRequest formObject, Department ctx) {
                        List<BasicUser> users = contextualEmailUsersLoader.getOn(formObject.email(), params -> {}, ctx);
                        // No user with this email fails with a not-found error whose native text
                        // names the email; a non-empty list is returned unchanged.
                        if (users.isEmpty()) {
                                throw new SeveritedItemNotFoundException(User.class, formObject.email(), "User by email %s does not exist on %s".formatted(formObject.email(), ctx), Texts.ofNative("User with email %s does not exists".formatted(formObject.email())), 2);
                        }
                        return users;
                }
        }

        public static final class TokenedPasswordChangeMailRequestEmailEditorModifier implements TextValueEditorModifier<TokenedPasswordChangeMailRequest>{

                @Override
                public TextValueEditor modify(TextValueEditor editor, TokenedPasswordChangeMailRequest formObject, Department ctx) {
                        // Once an email is filled in, the email field is hidden, leaving the user
                        // choice as the visible step.
                        if (formObject.email() != null) {
                                editor = editor.withVisible(false);
                        }
                        return editor;
                }
        }

        // Constants equal to the record component names; keep them in step with the components.
        public static final class Fields{
                public static final String email = "email";
                public static final String user = "user";
        }
}
