/*
 * Declares the update command's options, adding database host, port and file to the inherited
 * appserver and config options.
 */
package cz.sollania.portaro.cmd;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

@Parameters(separators = "=", commandDescription = "Runs update to specified version in place of run portaro, for example: java -jar portaro-runner-2.0.jar update2 --database.host=10.1.1.3 --database.port=3055 --database.file=db_ver_2_0")
public class UpdateCommand extends CommonParameters {

    /**
     * Falls back to localhost when omitted.
     */
    @Parameter(names = "--database.host", description = "Database IP address, for example '--database.host=10.1.1.3'")
    private String databaseHost = "localhost";

    /**
     * Declared as an int, so JCommander converts the text and fails on non-numeric input.
     */
    @Parameter(names = "--database.port", description = "Database port, for example '--database.port=3050'")
    private int databasePort = 3050;

    /**
     * Has no default, so it stays null unless given.
     */
    @Parameter(names = "--database.file", description = "Database file, for example '--database.file=verbis2'")
    private String databaseFile;
}
