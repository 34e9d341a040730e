package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

/**
 * Downloads a cover for a record from the given URL; throws CoverSearchException when none is
 * found instead of returning null.
 */
public interface CoverDownloader {

    /**
     * Metoda najde obalku pro zaznam
     * @param record zaznam pro ktery hledam obalku
     * @return nalezena obalka pro zaznam
     */
    @NonNull
    LoadedFile getCoverFromUrl(@NonNull final Record record,
                                         @NonNull final String coverUrl,
                                         @NonNull final String cacheKey) throws CoverSearchException;

}
