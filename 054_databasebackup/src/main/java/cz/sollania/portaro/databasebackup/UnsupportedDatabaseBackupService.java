package cz.sollania.portaro.databasebackup;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * DatabaseBackupService pro konktretni typ databaze, ktery neni podporovan, resp. pro nej aplikace neumi zalohy vubec delat. Je pouziti misto
 * implementace zalohovaci sluzby, ktera zalohy pro specificky typ DB neumi.
 */
@RequiredArgsConstructor
public class UnsupportedDatabaseBackupService implements DatabaseBackupService {

    @NonNull
    private final String databaseType;

    @Override
    public String backupServiceName() {
        return UnsupportedDatabaseBackupService.class.getSimpleName();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void runBackup() {
        // The message names the database type given in the constructor.
        throw new UnsupportedOperationException(String.format("%s backups are not supported!", databaseType));
    }

}
