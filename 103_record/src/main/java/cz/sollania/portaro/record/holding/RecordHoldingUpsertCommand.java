/*
 * Immutable input for an upsert; its fields can be replaced only by building a new command.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.With;

@With
public record RecordHoldingUpsertCommand(
    @NonNull cz.sollania.portaro.record.Record record,
    @NonNull Department department,
    @NonNull Boolean discarded,
    @NonNull Department ctx,
    @NonNull UserAuthentication currentAuth
) {}
