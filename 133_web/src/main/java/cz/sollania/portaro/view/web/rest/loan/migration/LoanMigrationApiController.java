/*
 * Exposes one POST endpoint that moves loans from one user to another. The validated request body
 * is turned into a LoanMigrationCommand and handed to LoanMigrator together with the current
 * department and authentication. A plain OK response follows once the migrator returns.
 */
package cz.sollania.portaro.view.web.rest.loan.migration;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.loan.migration.LoanMigrationCommand;
import cz.sollania.portaro.loan.migration.LoanMigrator;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class LoanMigrationApiController extends GenericApiController {

    /**
     * Public because LoanMigrationRequest's FormSubmit annotation points its form at this same
     * path.
     */
    public static final String LOAN_MIGRATION_ENDPOINT = "/api/loan-items/migrate";

    @NonNull private final LoanMigrator loanMigrator;

    @PostMapping(LOAN_MIGRATION_ENDPOINT)
    public ActionResponse migrateAll(
            @RequestBody @ValidFormObject LoanMigrationRequest req,
            @CurrentDepartment @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {

        LoanMigrationCommand cmd = req.toCommand();
        // The OK response is built only after migrate returns normally; an exception from the
        // migrator propagates out of this method instead.
        loanMigrator.migrate(ctx, currentAuth, cmd);
        return FinishedActionResponse.ok();
    }
}
