/*
 * Launches a backup and returns its DbDumper; launching may fail with IOException.
 */
package cz.sollania.portaro.databasebackup;

import java.io.IOException;

public interface DbDumperStarter {

    DbDumper start() throws IOException;

}
