package cz.sollania.portaro.resourcesupdate;

import lombok.NonNull;

/**
 * Ignores only the failure of an update on a database object that does not exist (e.g. dropping
 * an index or trigger that is already gone): PostgreSQL reports "does not exist", Firebird "not
 * found" or "unknown". Other failures stop the update.
 */
public class DbItemNotExistExceptionCatchingUpdate extends ExceptionCatchingUpdate {

    public DbItemNotExistExceptionCatchingUpdate(@NonNull Runnable update) {
        super(update);
        withOnlyForSqlExceptionRegexs("(?i)does not exist", "(?i)not found", "(?i)unknown");
    }
}
