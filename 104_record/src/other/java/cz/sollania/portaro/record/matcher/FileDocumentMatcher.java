/*
 * Matches a file when its directory, or any ancestor directory, is linked to one of a fixed set of
 * record IDs. The constructor builds a private helper from the directory chain loader and the
 * directory-to-IDs provider. matches hands the work to that helper, which loads the directory
 * chain, fetches every record ID linked to those directories and checks whether any of them is in
 * the configured list. The description given to AbstractMatcher includes the ID list.
 */
package cz.sollania.portaro.record.matcher;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryChainLoader;
import cz.sollania.portaro.matcher.AbstractMatcher;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

public class FileDocumentMatcher extends AbstractMatcher<IdentifiedFile> {

    @NonNull
    private final List<UUID> recordIds;

    @NonNull
    private final DatabaseCheckingFileAttacher databaseCheckingFileAttacher;

    public FileDocumentMatcher(@NonNull List<UUID> recordIds, @NonNull AllIdsByDirectoryProvider allDocumentIdsByDirectoryProvider, @NonNull DirectoryChainLoader directoryChainLoader) {
        super("Document of attached file must be one of " + recordIds);
        this.recordIds = recordIds;
        this.databaseCheckingFileAttacher = new DatabaseCheckingFileAttacher(directoryChainLoader, allDocumentIdsByDirectoryProvider);
    }

    public List<UUID> getRecordIds() {
        return recordIds;
    }

    /**
     * Returns the same list as getRecordIds, typed as Object.
     */
    public Object getValue() {
        return recordIds;
    }

    @Override
    public boolean matches(IdentifiedFile f) {
        return databaseCheckingFileAttacher.isFileOwnedByOneOfDocuments(f, recordIds);
    }

    @AllArgsConstructor
    private static class DatabaseCheckingFileAttacher {

        @NonNull
        private final DirectoryChainLoader directoryChainLoader;

        @NonNull
        private final AllIdsByDirectoryProvider allDocumentIdsByDirectoryProvider;

        public boolean isFileOwnedByOneOfDocuments(IdentifiedFile f, List<UUID> documentIds) {

            Directory directory = f.getDirectory();
            // A file without a directory is never matched, since no document can own it through a
            // directory chain.
            if (directory != null) {
                return isDocumentsInDirectory(directory, documentIds);
            }
            return false;
        }

        /**
         * Checks whether any of the given documents is attached to the directory or one of its parents.
         */
        private boolean isDocumentsInDirectory(Directory directory, List<UUID> documentIds) {
            List<? extends Directory> directoryChain = directoryChainLoader.getThisAndParentsChain(directory);
            List<UUID> documentIdsOfThisDirChain = allDocumentIdsByDirectoryProvider.getAllByDirectories(ListUtil.getListOfIds(directoryChain));
            // Example: the chain's directories yield record IDs A and B, and the configured list
            // holds B, so the result is true. An empty configured list never matches.
            return documentIdsOfThisDirChain.stream().anyMatch(documentIds::contains);
        }
    }
}
