/*
 * Builds directory insights from the file search and the directory loader. getByDirectory checks
 * whether any file passes the id and category filters and whether any direct subdirectory exists.
 * getNestedByDirectory does the same for the directory and, recursively, for each descendant, and
 * builds a DirectoryNestedInsight tree in the loader's child order. In nested mode each visited
 * directory costs one file search and two child lookups.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Looks through the files found in the directory (without subdirectories) and its direct
 * subdirectories.
 */
@RequiredArgsConstructor
public class DirectoryInsightLoaderByFileSearch implements DirectoryInsightLoader {

    @NonNull private final DirectoryLoader directoryLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;

    @Override
    public DirectoryInsight getByDirectory(@NonNull Integer directoryId,
                                           @NonNull List<Long> forbiddenFileIds,
                                           @Nullable List<Integer> forbiddenFileCategoryIds,
                                           @Nullable List<Integer> allowedFileCategoryIds) {
        // RangePaging.forAll loads every matching file with no page limit. The DIRECTORY parameter
        // restricts the search to this one directory id.
        List<IdentifiedFile> files = fileSearchLoader.getContent(RangePaging.forAll(), params -> params.set(FileSearchParams.DIRECTORY, List.of(directoryId)));
        // A file counts when its id is not forbidden, its category is not forbidden and, if an
        // allow-list is given, its category is on it. A file with no category passes the forbidden
        // check but fails any allow-list. Example: with allowed [3], a file in category 3 counts
        // and a file without a category does not. With both lists null, every file that is not
        // forbidden counts.
        boolean containsCountedFiles = files.stream()
                .filter(file -> !forbiddenFileIds.contains(file.getId()))
                .map(file -> file.getCategory() == null ? null : file.getCategory().getId())
                .anyMatch(categoryId -> (forbiddenFileCategoryIds == null || categoryId == null || !forbiddenFileCategoryIds.contains(categoryId))
                        && (allowedFileCategoryIds == null || (categoryId != null && allowedFileCategoryIds.contains(categoryId))));
        // Only direct children are checked, and only whether they exist, not whether they hold
        // files.
        boolean containsSubdirectories = !directoryLoader.getAllChildrenByParent(directoryId).isEmpty();
        return new DirectoryInsight(containsCountedFiles, containsSubdirectories);
    }

    @Override
    public DirectoryNestedInsight getNestedByDirectory(@NonNull Integer directoryId,
                                                       @NonNull List<Long> forbiddenFileIds,
                                                       @Nullable List<Integer> forbiddenFileCategoryIds,
                                                       @Nullable List<Integer> allowedFileCategoryIds) {
        DirectoryInsight insight = getByDirectory(directoryId, forbiddenFileIds, forbiddenFileCategoryIds, allowedFileCategoryIds);
        // Recurses into each direct child with the same filters; the recursion stops at
        // directories the loader reports without children.
        List<DirectoryNestedInsight> subdirectories = directoryLoader.getAllChildrenByParent(directoryId).stream()
                .map(child -> getNestedByDirectory(child.getId(), forbiddenFileIds, forbiddenFileCategoryIds, allowedFileCategoryIds))
                .toList();
        return new DirectoryNestedInsight(directoryId, insight, subdirectories);
    }
}
