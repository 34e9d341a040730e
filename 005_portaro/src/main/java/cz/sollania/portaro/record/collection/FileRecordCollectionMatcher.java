/*
 * Decides for a file whether its document records belong to a given collection. It takes the
 * file's directory, gets the record ids attached to that directory and its parent chain from
 * DocumentDirectoryLoader, and asks RecordCollectionContainQuery whether the collection holds any
 * of them. The collection id is fixed for each matcher instance and can be read through its
 * getter.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.matcher.AbstractMatcher;
import cz.sollania.portaro.record.document.DocumentDirectoryLoader;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

/**
 * Matches a file when a record attached to the file's directory (or to one of its parent
 * directories) is in the given record collection. A file without directory does not match.
 */
public class FileRecordCollectionMatcher extends AbstractMatcher<IdentifiedFile> {

    @NonNull private final DocumentDirectoryLoader documentDirectoryLoader;
    @NonNull private final RecordCollectionContainQuery recordCollectionContainQuery;
    @NonNull @Getter private final UUID recordCollectionId;

    public FileRecordCollectionMatcher(@NonNull DocumentDirectoryLoader documentDirectoryLoader,
                                       @NonNull RecordCollectionContainQuery recordCollectionContainQuery,
                                       @NonNull UUID recordCollectionId) {
        // The description passed to the base matcher includes the collection id, so matchers for
        // different collections can be told apart.
        super("Document of file in record collection " + recordCollectionId);
        this.documentDirectoryLoader = documentDirectoryLoader;
        this.recordCollectionContainQuery = recordCollectionContainQuery;
        this.recordCollectionId = recordCollectionId;
    }

    @Override
    public boolean matches(IdentifiedFile file) {
        Directory directory = file.getDirectory();
        if (directory == null) {
            return false;
        }
        // The ids come from the whole chain, so a file deep in a directory tree matches when the
        // record of any ancestor directory is in the collection.
        List<UUID> recordIds = documentDirectoryLoader.getDocumentIdsByThisAndParentDirectoriesChain(directory);
        // The emptiness check skips the query call; DefaultRecordCollectionContainQuery would also
        // answer false for an empty list.
        return !recordIds.isEmpty() && recordCollectionContainQuery.containsAnyOf(recordCollectionId, recordIds);
    }
}
