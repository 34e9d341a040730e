/*
 * Contract the daily task uses: a name for logs, an enabled check, then the backup.
 */
package cz.sollania.portaro.databasebackup;

import java.io.IOException;

public interface DatabaseBackupService {

	String backupServiceName();

	boolean isEnabled();

	void runBackup() throws IOException;

}
