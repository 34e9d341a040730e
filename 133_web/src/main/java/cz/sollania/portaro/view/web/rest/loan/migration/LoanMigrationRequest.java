/*
 * Request record that is also declared as the "loanMigration" form submitting to the migration
 * endpoint. It carries a required source user and a required target user. Only the target has a
 * user search-or-edit editor and label. toCommand passes both, in order, to LoanMigrationCommand.
 */
package cz.sollania.portaro.view.web.rest.loan.migration;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParameters;
import cz.sollania.portaro.loan.migration.LoanMigrationCommand;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;

@Form(id = "loanMigration", title = "Převod výpůjček")
@FormSubmit(path = LoanMigrationApiController.LOAN_MIGRATION_ENDPOINT)
public record LoanMigrationRequest(
        @NotNull User source,
        @NotNull
        @FormPropertyLabel("Cílový uživatel") @SearchOrEditEditor(staticSearchParameters = @StaticSearchParameters(kind = "user", type = "user-search")) @ValueEditorAlias(ValueEditorAliasType.USER)
        BasicUser target
) {

    /**
     * Argument order is source then target; swapping them would reverse the direction of the
     * migration.
     */
    public LoanMigrationCommand toCommand() {
        return new LoanMigrationCommand(source, target);
    }

}
