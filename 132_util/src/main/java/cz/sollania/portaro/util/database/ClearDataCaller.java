/*
 * Dispatches a database maintenance command, received as DynamicParameters with a department
 * context, by comparing its command name with constants in DatabaseCommands. Each matching branch
 * first checks that the parameters object has the concrete type that command needs, then unpacks
 * it and calls ClearDynamicData or ClearRecordData. A command name that matches none of the three
 * constants does nothing.
 */
package cz.sollania.portaro.util.database;

import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.util.database.commands.ClearDeletedRecordsParameters;
import cz.sollania.portaro.util.database.commands.ClearDynamicData;
import cz.sollania.portaro.util.database.commands.ClearDynamicDataParameters;
import cz.sollania.portaro.util.database.commands.ClearRecordData;
import cz.sollania.portaro.util.database.commands.ClearRecordParameters;
import cz.sollania.portaro.util.database.commands.DatabaseCommands;
import cz.sollania.portaro.util.database.commands.DynamicParameters;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class ClearDataCaller implements ContextualConsumer<DynamicParameters, Department> {

    private final @NonNull ClearDynamicData clearDynamicData;
    private final @NonNull ClearRecordData clearRecordData;

    @Override
    public void acceptOn(@NonNull DynamicParameters parameters, @NonNull Department ctx) {
        // Three separate if blocks test the name in turn, not an else chain. A name that matches
        // but comes with the wrong parameter type throws IllegalArgumentException before anything
        // is cleared.
        if (parameters.getCommandName().equals(DatabaseCommands.CLEAR_DYNAMIC_DATA_COMMAND)) {
            Assert.isInstanceOf(ClearDynamicDataParameters.class, parameters);
            clearDynamicData.call((ClearDynamicDataParameters) parameters);
        }

        if (parameters.getCommandName().equals(DatabaseCommands.CLEAR_RECORD_COMMAND)) {
            if (parameters instanceof ClearRecordParameters clearRecordParameters) {
                boolean indexDeletionFlag = clearRecordParameters.withIndexDeletion();
                boolean userRecordDeletionFlag = clearRecordParameters.withUserRecordDeletion();
                List<UUID> recordIds = clearRecordParameters.recordIds();
                // The record id list and both flags are handed over unchanged, and ClearRecordData
                // decides what each flag removes.
                clearRecordData.call(recordIds, indexDeletionFlag, userRecordDeletionFlag);
            } else {
                throw new IllegalArgumentException("parameters must be instance of " + ClearRecordParameters.class);
            }
        }

        if (parameters.getCommandName().equals(DatabaseCommands.CLEAR_DELETED_RECORDS_COMMAND)) {
            Assert.isInstanceOf(ClearDeletedRecordsParameters.class, parameters);
            ClearDeletedRecordsParameters clearDeletedRecordsParameters = (ClearDeletedRecordsParameters) parameters;
            // A missing fond id is rejected here with IllegalStateException, before callWithParams
            // receives the whole parameters object.
            if (clearDeletedRecordsParameters.fondId() == null) {
                throw new IllegalStateException("Fond Id could not be null");
            }
            clearRecordData.callWithParams(clearDeletedRecordsParameters);
        }

    }

}
