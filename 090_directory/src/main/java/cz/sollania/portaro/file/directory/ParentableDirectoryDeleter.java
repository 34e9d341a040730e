package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.repo.Deleter;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Smaže adresář, jen pokud neobsahuje žádné soubory ani podadresáře.
 */
@RequiredArgsConstructor
public class ParentableDirectoryDeleter implements Deleter<ParentableDirectory> {

    @NonNull private final Deleter<ParentableDirectory> pureDeleter;
    @NonNull private final DirectoryInsightLoader directoryInsightLoader;

    @Override
    public void delete(ParentableDirectory directory) {
        DirectoryInsight insight = directoryInsightLoader.getByDirectory(directory.getId(), List.of(), null, null);
        if (insight.containsNonCoverFiles() || insight.containsSubdirectories()) {
            throw new IllegalStateException("Directory %s is not empty, it cannot be deleted".formatted(directory.getId()));
        }
        pureDeleter.delete(directory);
    }
}
