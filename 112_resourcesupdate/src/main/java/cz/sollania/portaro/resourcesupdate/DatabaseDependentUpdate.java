package cz.sollania.portaro.resourcesupdate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Runs the Firebird update on a "firebird" database and the PostgreSQL update on any other
 * (UpdateFactory accepts only these two types).
 */
@RequiredArgsConstructor
public class DatabaseDependentUpdate implements Runnable {

    @NonNull
    private final String databaseType;

    @NonNull
    private final Runnable firebirdUpdate;

    @NonNull
    private final Runnable postgresqlUpdate;

    @Override
    public void run() {
        if ("firebird".equals(databaseType)) {
            firebirdUpdate.run();
        } else {
            postgresqlUpdate.run();
        }
    }
}
