package cz.sollania.portaro.file;

import org.jspecify.annotations.Nullable;

/**
 * Hlavička souboru spolu s jeho daty.
 */
public interface LoadedIdentifiedFile extends IdentifiedFile, LoadedFile {

    @Override
    @Nullable
    String getSource();

}
