package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.LoadedFile;

import lombok.NonNull;
import lombok.Value;

/**
 * Soubor z adresáře vlastních souborů oddělení (šablony, obrázky...). Id má tvar "{oddělení}/{adresář}/{název souboru}".
 */
@Value
public class CustomFile implements Identified<String> {

    public static final String ID_SEPARATOR = "/";

    @NonNull String id;

    @NonNull String directoryName;

    @NonNull IdentifiedFile file;

    public static String createId(@NonNull Integer departmentId, @NonNull String directoryName, @NonNull String filename) {
        return departmentId + ID_SEPARATOR + directoryName + ID_SEPARATOR + filename;
    }

    public Long getFileId() {
        return file.getId();
    }

    /**
     * Načte data souboru do paměti.
     */
    public LoadedFile loadFile(@NonNull FileDataStreamer fileDataStreamer) {
        return new ByteArrayLoadedIdentifiedFile(file, FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, getFileId()));
    }

}
