/*
 * Immutable input for the subtree deleter: the record whose holdings go, the subtree root
 * department and the acting user. Lombok rejects null for each of them.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

public record RecordHoldingsSubtreeDeletionCommand(
        @NonNull Record record,
        @NonNull Department ctx,
        @NonNull UserAuthentication auth
) { }
