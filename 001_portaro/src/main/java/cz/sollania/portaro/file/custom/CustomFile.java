/*
 * Value type for a department's custom file. It holds an id made of department id, directory path
 * and filename joined by slashes, the directory name, and the stored file underneath. createId and
 * parseId convert between the string id and its three parts, and loadFile streams the stored data
 * into memory as a loaded file.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.ToByteArraySavingFileStreamConsumer;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.file.LoadedFile;

import java.util.Objects;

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

    /**
     * Rozloží id tvaru "{oddělení}/{adresář}/{název souboru}" (adresář může mít více úrovní).
     *
     * @throws IllegalArgumentException když id nemá tento tvar
     */
    public static CustomFileId parseId(@NonNull String id) {
        int firstSeparator = id.indexOf(ID_SEPARATOR);
        int lastSeparator = id.lastIndexOf(ID_SEPARATOR);
        // Rejects ids with no department part ("/a/b"), no directory part ("3/x", where the first
        // and last slash coincide, or "3//b") or no filename ("3/a/"). For
        // "3/design/icons/logo.png" the first slash is at 1 and the last at 14, which gives
        // directory "design/icons" and filename "logo.png".
        if (firstSeparator <= 0 || lastSeparator <= firstSeparator + 1 || lastSeparator == id.length() - 1) {
            throw new IllegalArgumentException("Invalid custom file id \"%s\", must be in form department/directory/filename".formatted(id));
        }
        // A non-numeric department part makes Integer.valueOf throw NumberFormatException, which
        // is itself an IllegalArgumentException.
        Integer departmentId = Integer.valueOf(id.substring(0, firstSeparator));
        return new CustomFileId(departmentId, id.substring(firstSeparator + 1, lastSeparator), id.substring(lastSeparator + 1));
    }

    public String getFilename() {
        return file.getFilename();
    }

    public Long getFileId() {
        return file.getId();
    }

    /**
     * Načte data souboru do paměti, pojmenovaná tak, jak je streamer dá (např. náhled souboru jako JPEG obrázek).
     */
    public LoadedFile loadFile(@NonNull FileDataStreamer fileDataStreamer) {
        ToByteArraySavingFileStreamConsumer data = new ToByteArraySavingFileStreamConsumer();
        fileDataStreamer.streamData(getFileId(), null, data);
        IdentifiedFileImpl header = IdentifiedFileImpl.newFrom(file);
        header.setId(getFileId());
        // A filename reported by the streamer wins over the stored file's name.
        header.setFilename(Objects.requireNonNullElse(data.getFilename(), file.getFilename()));
        // The size comes from the bytes actually read, not from the stored file's header.
        header.setSize(data.getData().length);
        return new ByteArrayLoadedIdentifiedFile(header, data.getData());
    }

    public record CustomFileId(@NonNull Integer departmentId, @NonNull String directoriesPath, @NonNull String filename) {}

}
