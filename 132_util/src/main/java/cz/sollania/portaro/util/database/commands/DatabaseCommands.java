/*
 * String names under which each DynamicParameters record reports its command.
 */
package cz.sollania.portaro.util.database.commands;

public class DatabaseCommands {

    public static String CLEAR_RECORD_COMMAND = "clear-record";
    public static String CLEAR_DYNAMIC_DATA_COMMAND = "clear-dynamic-data";
    public static String CLEAR_DELETED_RECORDS_COMMAND = "clear-deleted-records";
}
