/*
 * Turns a single record-holding discard into a record discard. It loads the holding's record and
 * refuses when that record has exemplars in the holding's department. Otherwise it passes the
 * record discarder a command limited to that one department, with an empty set of exemplar
 * departments.
 */
package cz.sollania.portaro.record.discardation;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.department.Department;

import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class RecordDeleterDelegatingRecordHoldingDiscarder implements Deleter<RecordHoldingDiscardationCommand> {

    @NonNull private final ByIdLoadable<cz.sollania.portaro.record.Record, UUID> recordLoader;
    @NonNull private final RecordDiscarder recordHoldingDiscarder;
    /**
     * Evaluated through getOn for the loaded record and the holding's department; a true result
     * blocks the discard.
     */
    @NonNull private final ContextualFunction<cz.sollania.portaro.record.Record, Department, Boolean> singleNodeDepartmentedRecordHasExemplarsPredicate;

    @Override
    public void delete(RecordHoldingDiscardationCommand command) {
        cz.sollania.portaro.record.Record record = recordLoader.getById(command.recordHolding().getRecordId());

        boolean recordHasExemplars = singleNodeDepartmentedRecordHasExemplarsPredicate
                .getOn(record, command.recordHolding().getDepartment());

        if (recordHasExemplars) {
            // Thrown before any discard command is built, so nothing reaches the record discarder
            // when exemplars exist.
            throw new RecordHoldingHasExemplarsException();
        }

        var discardationCommand = new RecordDiscardationCommand(
                record,
                Set.of(command.recordHolding().getDepartment()),
                Set.of(),
                command.ctx(),
                command.currentAuth()
        );
        recordHoldingDiscarder.discard(discardationCommand);
    }

}
