/*
 * Pairs a file header with its whole content held in memory. Header methods are delegated to the
 * wrapped header, and the content is served either as the byte array or as a fresh stream over it.
 */
package cz.sollania.portaro.file;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.Delegate;

/**
 * Hlavička souboru s daty drženými v paměti.
 */
public class ByteArrayLoadedIdentifiedFile implements LoadedIdentifiedFile {

    @Delegate(types = IdentifiedFile.class)
    @Getter
    @NonNull private final IdentifiedFile header;

    /**
     * The array is stored and returned without copying, so changes made to it by the caller or by
     * users of getData show through here.
     */
    private final byte @NonNull [] data;

    public ByteArrayLoadedIdentifiedFile(@NonNull IdentifiedFile header, byte @NonNull [] data) {
        this.header = header;
        this.data = data;
    }

    public static ByteArrayLoadedIdentifiedFile createWithStringData(@NonNull IdentifiedFile header, @NonNull String data) {
        return new ByteArrayLoadedIdentifiedFile(header, data.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public InputStream getInputStream() {
        // A new stream on each call, so the data can be read any number of times.
        return new ByteArrayInputStream(data);
    }

    @Override
    public String toString() {
        return header + " (" + data.length + " B loaded)";
    }
}
