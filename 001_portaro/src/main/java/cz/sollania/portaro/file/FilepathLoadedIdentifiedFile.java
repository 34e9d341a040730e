/*
 * Makes a blob-directory file readable: header and path come from the parent class, and the bytes
 * are opened on demand through the local filesystem service. A switch guards every read.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.Provider;

import java.io.InputStream;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.jspecify.annotations.Nullable;

/**
 * Soubor v adresáři blobů, jehož data se čtou přímo ze souborového systému (jen když je přímé
 * načítání z adresáře blobů zapnuté).
 */
public class FilepathLoadedIdentifiedFile extends FilepathIdentifiedFileImpl implements LoadedIdentifiedFile {

    @NonNull private final LocalFilesystemService localFilesystemService;
    /**
     * Read at each getInputStream call, not at construction, so a changed setting also affects
     * objects that already exist.
     */
    @NonNull private final Provider<@NonNull Boolean> directLoadEnabled;

    public FilepathLoadedIdentifiedFile(@NonNull IdentifiedFile header, @NonNull String filepath, @NonNull LocalFilesystemService localFilesystemService, @NonNull Provider<@NonNull Boolean> directLoadEnabled) {
        super(header, filepath);
        this.localFilesystemService = localFilesystemService;
        this.directLoadEnabled = directLoadEnabled;
    }

    /**
     * Returns the header's source unchanged; the override gives one declaration for the getSource
     * inherited from both interfaces.
     */
    @Override
    public @Nullable String getSource() {
        return super.getSource();
    }

    @SneakyThrows
    @Override
    public InputStream getInputStream() {
        if (!directLoadEnabled.get()) {
            throw new IllegalStateException("Direct load of files from blob directory (%s) is disabled, file %s cannot be read".formatted(FileSettingKeys.PORTARO_BLOB_DIR_FILES_DIRECT_LOAD, getId()));
        }
        // The relative path is first resolved through getValidatedFile and then opened.
        // @SneakyThrows lets their checked exceptions pass without a throws clause. Each call
        // opens a new stream, which the caller must close.
        return localFilesystemService.getInputStream(localFilesystemService.getValidatedFile(getFilepath()));
    }
}
