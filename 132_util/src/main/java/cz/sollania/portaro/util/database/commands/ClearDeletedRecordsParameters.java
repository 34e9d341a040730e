/*
 * Parameters for the clear-deleted-records command: two deletion flags and an optional fond id,
 * reported under that command name.
 */
package cz.sollania.portaro.util.database.commands;

import org.springframework.lang.Nullable;

public record ClearDeletedRecordsParameters(boolean withIndexDeletion, boolean withUserRecordDeletion, @Nullable Integer fondId) implements DynamicParameters {

    @Override
    public String getCommandName() {
        return DatabaseCommands.CLEAR_DELETED_RECORDS_COMMAND;
    }
}
