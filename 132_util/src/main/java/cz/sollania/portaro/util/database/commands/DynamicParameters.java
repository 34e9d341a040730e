/*
 * Sealed to the three command parameter records; each returns its command name.
 */
package cz.sollania.portaro.util.database.commands;

public sealed interface DynamicParameters permits ClearRecordParameters, ClearDynamicDataParameters, ClearDeletedRecordsParameters {

    String getCommandName();
}
