/*
 * Defines the first-login credentials form: its id, title, header text, submit path and five text
 * fields, each labelled by a message code. The bean
 * editableFirstLoginCredentialsRequestPropsProvider resolves which fields are shown and which are
 * required. For required fields only fields marked Involve are considered, and all five are
 * marked. The field names match the identifier keys that the registration service reads, so the
 * settings' prop list picks the pair the user fills in. @With produces copies with one component
 * replaced.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList;
import cz.sollania.portaro.formannotation.annotations.formfield.RequiredFormFields;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import lombok.With;

@Form(
        id = "firstLoginCredentials",
        title = "{registrace.FirstLogin}",
        header = "{registrace.FirstLogin.HelperText}"
)
@FormSubmit(
        path = "/api/users/credentials-registration/first-login"
)
@FieldsWhiteList(
        bean = "editableFirstLoginCredentialsRequestPropsProvider",
        resolveOnlyExplicitlyInvolved = false
)
@RequiredFormFields(
        bean = "editableFirstLoginCredentialsRequestPropsProvider",
        resolveOnlyExplicitlyInvolved = true
)
@With
public record FirstLoginCredentialsRequest(
        @FormPropertyLabel("{registrace.credentials.cardNumberOrBarCode}")
        @TextEditor
        @RequiredFormFields.Involve
        String cardNumberOrBarCode,
        @FormPropertyLabel("{registrace.credentials.cardNumberOrEmail}")
        @TextEditor
        @RequiredFormFields.Involve
        String cardNumberOrEmail,
        @FormPropertyLabel("{registrace.credentials.barCodeOrEmail}")
        @TextEditor
        @RequiredFormFields.Involve
        String barCodeOrEmail,
        @FormPropertyLabel("{registrace.credentials.email}")
        @TextEditor
        @RequiredFormFields.Involve
        String email,
        @FormPropertyLabel("{registrace.credentials.lastName}")
        @TextEditor
        @RequiredFormFields.Involve
        String lastName
) {
}
