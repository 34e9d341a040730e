/*
 * Parameters for the clear-dynamic-data command; includingIni may be null, which counts as false.
 */
package cz.sollania.portaro.util.database.commands;

import org.springframework.lang.Nullable;

public record ClearDynamicDataParameters(@Nullable Boolean includingIni) implements DynamicParameters {

    @Override
    public String getCommandName() {
        return DatabaseCommands.CLEAR_DYNAMIC_DATA_COMMAND;
    }
}
