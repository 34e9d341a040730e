/*
 * Declares the form for picking one user whose data should be reloaded from BankID; submitting it
 * posts to /api/bankid/reload. The title is resolved from a message code.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParameters;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;

/**
 * Form id bankIdUserReload identifies this form; its single field is the user record component
 * below.
 */
@Form(
    id = "bankIdUserReload",
    title = "{util.ExternalSystemsSyncButtons.SingleBankID}"
)
@FormSubmit(path = "/api/bankid/reload")
public record BankIDUserReloadRequest(
    @FormPropertyLabel("BankID uživatel")
    @SearchOrEditEditor(
        staticSearchParameters =
        @StaticSearchParameters(
            kind = "user",
            type = "user-search"
        )
    )
    @ValueEditorAlias(ValueEditorAliasType.USER)
    @NotNull
    User user
) {

}
