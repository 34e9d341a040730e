package cz.sollania.portaro.appserver.dml;

import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;

import java.util.List;

import lombok.NonNull;

/**
 * For where no appserver is at hand (the stand-alone updaters): it sends no table writes.
 */
public class UnsupportingDmlAppserverService implements DmlAppserverService {

    @Override
    public <T> T executeStatement(@NonNull List<TableWrite> tableWrites, @NonNull AppserverResponseHandler<T> responseHandler) {
        throw new UnsupportedOperationException("Table writes are not supported here (no appserver): " + tableWrites);
    }
}
