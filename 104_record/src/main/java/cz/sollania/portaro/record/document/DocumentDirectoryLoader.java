/*
 * Collects the ids of documents in a directory and in all of its ancestors. The directory is
 * loaded by id and expanded into the chain of itself and its parents. The ids of that chain are
 * then passed to a provider that returns the ids of documents in those directories.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryChainLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.commons.util.ListUtil.getListOfIds;

@RequiredArgsConstructor
public class DocumentDirectoryLoader {

    @NonNull private final DirectoryChainLoader directoryChainLoader;
    @NonNull private final ByIdLoadable<ParentableDirectory, Integer> directoryLoader;
    @NonNull private final AllIdsByDirectoryProvider allDocumentIdsByDirectoryLoader;

    /**
     * What happens for an unknown id depends on directoryLoader.getById.
     */
    public List<UUID> getDocumentIdsByDirectoryId(Integer directoryId) {
        return getDocumentIdsByThisAndParentDirectoriesChain(directoryLoader.getById(directoryId));
    }

    public List<UUID> getDocumentIdsByThisAndParentDirectoriesChain(Directory directory) {
        // The chain includes the directory itself, so its own documents come back together with
        // those of its parents.
        List<ParentableDirectory> directoryChain = directoryChainLoader.getThisAndParentsChain(directory);
        return allDocumentIdsByDirectoryLoader.getAllByDirectories(getListOfIds(directoryChain));
    }
}
