/*
 * Offers a single media viewer link, labelled with a localized show-fulltext message, when the
 * record's directory holds downloadable content. It loads a directory insight restricted to the
 * file categories of the download-link system types. If that insight reports non-cover files or
 * subdirectories, it asks the injected generator for the viewer URL using the same record and
 * context.
 */
package cz.sollania.portaro.record.view.downloadlink;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.file.directory.DirectoryInsight;
import cz.sollania.portaro.file.directory.DirectoryInsightLoader;
import cz.sollania.portaro.file.filecategory.FileCategory;
import cz.sollania.portaro.file.filecategory.FileCategoryBySystemTypeLoader;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DownloadLinkResolverByDirectoryInsight<CTX> implements DownloadLinkContextualResolver<CTX> {

    @NonNull
    private final DirectoryInsightLoader directoryInsightLoader;

    @NonNull
    private final ContextualFunction<Record, CTX, @NullableNotBlank String> recordMediaViewerUrlGenerator;

    @NonNull
    private final FileCategoryBySystemTypeLoader fileCategoryBySystemTypeLoader;

    @Override
    public List<Link> resolveLinks(Record record, CTX ctx) {
        Integer directoryId = record.getDirectoryId();
        // Records without a directory get no link and skip the loader call entirely.
        if (directoryId != null) {
            // The insight is limited to file categories resolved from the download-link system
            // types, looked up anew on every call.
            DirectoryInsight insight = directoryInsightLoader.getByDirectory(
                    directoryId,
                    List.of(),
                    null,
                    fileCategoryBySystemTypeLoader.allIdsByList(FileCategory.DOWNLOAD_LINK_FILE_CATEGORY_SYSTEM_TYPES)
            );
            if (insight.containsNonCoverFiles() || insight.containsSubdirectories()) {
                String mediaViewerUrl = recordMediaViewerUrlGenerator.getOn(record, ctx);
                return List.of(new StaticLink(mediaViewerUrl, Texts.ofMessageCoded("commons.ZobrazitPlnyText")));
            }
        }
        // Also reached when the directory has only cover files and no subdirectories.
        return List.of();
    }

}
