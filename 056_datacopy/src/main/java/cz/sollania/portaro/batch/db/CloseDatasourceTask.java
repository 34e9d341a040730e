/*
 * Closes the given Closeable once per run. The IOException is wrapped because Runnable.run cannot
 * throw checked exceptions.
 */
package cz.sollania.portaro.batch.db;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Closes a data source (its connection pool).
 */
@RequiredArgsConstructor
public class CloseDatasourceTask implements Runnable {

    @NonNull private final Closeable datasource;

    @Override
    public void run() {
        try {
            datasource.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
