package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.id.IDdFile;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Deletes the file by the delegate, then evicts from the cache the records (documents and
 * authorities) whose directory the file was in, so they no longer show it.
 */
@RequiredArgsConstructor
public class CacheCleaningIdentifiedFileDeleter implements Deleter<IDdFile> {

    @NonNull private final Deleter<IDdFile> delegate;
    @NonNull private final Function<@NonNull IDdFile, IdentifiedFile> fullIdentifiedFileConverter;
    @NonNull private final CacheDeletableById recordCache;
    @NonNull private final AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider;
    @NonNull private final AllIdsByDirectoryProvider allAuthorityIdsByDirectoryProvider;

    @Override
    public void delete(IDdFile file) {
        // The directory is read before the delete, while the file is still loadable.
        Directory directory = fullIdentifiedFileConverter.apply(file).getDirectory();
        delegate.delete(file);
        if (directory == null) {
            return;
        }
        List<Integer> directoryIds = List.of(directory.getId());
        for (UUID recordId : allRecordIdsByDirectoryProvider.getAllByDirectories(directoryIds)) {
            recordCache.deleteFromCacheById(recordId);
        }
        for (UUID authorityId : allAuthorityIdsByDirectoryProvider.getAllByDirectories(directoryIds)) {
            recordCache.deleteFromCacheById(authorityId);
        }
    }
}
