/*
 * Saves a file with its data in one transaction through the given saver. A file without an id
 * first gets a new one from the id provider. A ByteArrayLoadedIdentifiedFile with its own
 * IdentifiedFileImpl header gets the id set on that header in place, so the caller's object
 * carries it too. Any other file is copied into a new header, and its stream is read fully into
 * memory.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.io.InputStream;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Uloží soubor i s daty do databáze; soubor bez id dostane nové id ze sekvence.
 */
@RequiredArgsConstructor
public class LoadedIdentifiedFileJpaCreator {

    @NonNull private final Provider<@NonNull Integer> idProvider;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Saver<LoadedIdentifiedFile, LoadedIdentifiedFile> loadedIdentifiedFileSaver;

    public @NonNull LoadedIdentifiedFile create(@NonNull LoadedIdentifiedFile file) {
        // A null result from the template fails here with NullPointerException and is never
        // returned.
        LoadedIdentifiedFile saved = transactionTemplate.execute(_ -> loadedIdentifiedFileSaver.save(file.getId() == null ? withNewId(file) : file));
        return Objects.requireNonNull(saved);
    }

    @SneakyThrows
    private LoadedIdentifiedFile withNewId(LoadedIdentifiedFile file) {
        // soubor volajícího (např. smlouvy) si nové id ponese sám
        if (file instanceof ByteArrayLoadedIdentifiedFile byteArrayFile && byteArrayFile.getHeader() instanceof IdentifiedFileImpl ownHeader) {
            ownHeader.setId(idProvider.get().longValue());
            return file;
        }
        // This header may not belong to us, so a copy takes the new id. The data are read into
        // bytes, and the stream is closed after reading.
        IdentifiedFileImpl header = IdentifiedFileImpl.newFrom(file);
        header.setId(idProvider.get().longValue());
        try (InputStream is = file.getInputStream()) {
            return new ByteArrayLoadedIdentifiedFile(header, is.readAllBytes());
        }
    }
}
