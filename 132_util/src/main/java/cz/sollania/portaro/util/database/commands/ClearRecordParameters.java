/*
 * Parameters for the clear-record command: the record ids to delete, plus flags for also deleting
 * the index entry and the user record.
 */
package cz.sollania.portaro.util.database.commands;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public record ClearRecordParameters(boolean withIndexDeletion, boolean withUserRecordDeletion, @NonNull List<@NonNull UUID> recordIds) implements DynamicParameters {
    @Override
    public String getCommandName() {
        return DatabaseCommands.CLEAR_RECORD_COMMAND;
    }
}
