package cz.sollania.portaro.appserver.dml;

import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;

import java.util.List;

import lombok.NonNull;

/**
 * Table writes (insert, update, delete) sent to the appserver.
 */
public interface DmlAppserverService {

    /**
     * Sends the writes (done in one transaction) and maps the answer.
     */
    <T> T executeStatement(@NonNull List<TableWrite> tableWrites, @NonNull AppserverResponseHandler<T> responseHandler);

    default void executeStatement(@NonNull List<TableWrite> tableWrites) {
        executeStatement(tableWrites, NoOpAppserverResponseHandler.create());
    }

    default void executeStatement(@NonNull TableWrite tableWrite) {
        executeStatement(List.of(tableWrite));
    }
}
