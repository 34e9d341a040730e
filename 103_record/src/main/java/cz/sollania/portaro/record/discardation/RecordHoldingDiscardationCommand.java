/*
 * Input for discarding one record holding: the holding, the context department used for the
 * permission check, and the acting user's authentication.
 */
package cz.sollania.portaro.record.discardation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.holding.RecordHolding;

import lombok.NonNull;

public record RecordHoldingDiscardationCommand(
        @NonNull
        RecordHolding recordHolding,
        @NonNull
        Department ctx,
        @NonNull
        UserAuthentication currentAuth
) {

}
