package cz.sollania.portaro.file;

import cz.sollania.portaro.file.directory.Directory;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * New (not yet saved, without id) file holding the given data in memory; the saver gives it its id.
 */
@RequiredArgsConstructor
public class ByteArrayLoadedIdentifiedFileCreator {

    @NonNull private final TransactionTemplate transactionTemplate;

    public @NonNull LoadedIdentifiedFile create(@NonNull String filename, byte @NonNull [] data, @Nullable Directory directory, @Nullable Integer creatorId) {
        // Runs in (or joins) a transaction like the other file creators, so it can be used within the saving one.
        LoadedIdentifiedFile file = transactionTemplate.execute(_ -> {
            IdentifiedFileImpl header = IdentifiedFileImpl.createNewFile(filename, data.length, creatorId);
            header.setDirectory(directory);
            return new ByteArrayLoadedIdentifiedFile(header, data);
        });
        return Objects.requireNonNull(file);
    }
}
