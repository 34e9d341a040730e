package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.formannotation.annotations.form.Form;
import cz.sollania.portaro.formannotation.annotations.form.FormPropertyLabel;
import cz.sollania.portaro.formannotation.annotations.formsubmit.FormSubmit;
import cz.sollania.portaro.formannotation.annotations.valueeditor.ValueEditorAlias;
import cz.sollania.portaro.formannotation.annotations.valueeditor.ValueEditorAliasType;
import cz.sollania.portaro.formannotation.annotations.valueeditor.searchoredit.SearchOrEditEditor;
import cz.sollania.portaro.formannotation.annotations.valueeditor.searchoredit.StaticSearchParameters;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;

/**
 * Form that asks for a single user whose data should be re-read from BankID. It is submitted to
 * the reload endpoint.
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
