/*
 * Wraps in-memory link data and exposes its header fields by delegation. It reports the linked
 * file's size instead of the link data's size when that size is known. The input stream yields the
 * link data itself, not the linked file.
 */
package cz.sollania.portaro.file;

import java.io.InputStream;

import lombok.NonNull;
import lombok.experimental.Delegate;

import org.jspecify.annotations.Nullable;

/**
 * Soubor, jehož data jsou jen odkaz (URL) na soubor uložený jinde; velikost je velikost
 * odkazovaného souboru, je-li známa.
 */
public class LoadedIdentifiedFileLink implements LoadedIdentifiedFile {

    /**
     * Sized excludes getSize from delegation, so the override below decides the size.
     */
    @Delegate(types = IdentifiedFile.class, excludes = Sized.class)
    @NonNull private final ByteArrayLoadedIdentifiedFile linkData;

    @Nullable private final Long linkedFileSize;

    public LoadedIdentifiedFileLink(@NonNull ByteArrayLoadedIdentifiedFile linkData, @Nullable Long linkedFileSize) {
        this.linkData = linkData;
        this.linkedFileSize = linkedFileSize;
    }

    @Override
    public long getSize() {
        return linkedFileSize != null ? linkedFileSize : linkData.getSize();
    }

    @Override
    public InputStream getInputStream() {
        return linkData.getInputStream();
    }

    @Override
    public String toString() {
        return linkData + " (link)";
    }

    private interface Sized {
        long getSize();
    }
}
