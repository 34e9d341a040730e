package cz.sollania.portaro.commons.io;

import java.io.Closeable;
import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StreamUtils {

    /**
     * Zavře všechny předané streamy; null přeskočí a chybu při zavírání jen zaloguje, takže se zavřou i ostatní.
     */
    public static void quietCloseAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                log.warn("Cannot close stream {}: {}", closeable, e.getMessage());
            }
        }
    }
}
