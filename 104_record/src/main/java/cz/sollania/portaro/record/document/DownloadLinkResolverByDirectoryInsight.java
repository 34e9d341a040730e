/*
 * Offers a single media-viewer link for a document whose directory holds viewable content. It
 * requires a RichDocument and asks the directory insight loader about that directory, excluding
 * the cover file. When files other than the cover or subdirectories exist, it builds a viewer URL
 * from the context's server URL, the directory id and the document's detail URL.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.file.directory.DirectoryInsight;
import cz.sollania.portaro.file.directory.DirectoryInsightLoader;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;

@RequiredArgsConstructor
public class DownloadLinkResolverByDirectoryInsight<CTX> implements DownloadLinkContextualResolver<CTX> {

    @NonNull private final DirectoryInsightLoader directoryInsightLoader;

    @NonNull private final ContextualProvider<CTX, String> serverUrlProvider;
    @NonNull private final ContextualFunction<UUID, CTX, String> recordIdToDetailUrlConverter;

    @Override
    public List<Link> resolveLinks(Document document, CTX ctx) {
        // Any other Document type fails here with IllegalArgumentException from Spring's Assert.
        Assert.isInstanceOf(RichDocument.class, document,
            String.format("Document must be %s to resolve download links by directory insight", RichDocument.class));
        RichDocument richDocument = (RichDocument) document;
        // Excluding the cover's file id means a directory holding only the cover produces no link.
        List<Long> forbiddenFileIds = richDocument.getCover() == null ? List.of() : List.of(richDocument.getCover().getId());
        Integer directoryId = richDocument.getDirectoryId();
        // A document with no directory gets no link.
        if (directoryId != null) {
            DirectoryInsight insight = directoryInsightLoader.getByDirectory(
                directoryId,
                forbiddenFileIds,
                List.of(0x01, 0x03, 0x04)
            );
            // Either condition suffices; for example, a directory with no files but one
            // subdirectory still gets a link.
            if (insight.isWithNonCoverFiles() || insight.isWithSubdirectories()) {
                // The origin parameter carries the document's detail URL, resolved against the
                // same ctx as the server URL.
                String mediaViewerUrl = new UrlCreator()
                    .serverBaseUrl(serverUrlProvider.getOn(ctx))
                    .path("media-viewer")
                    .addParameter("rootDirectory", directoryId)
                    .addParameter("origin", recordIdToDetailUrlConverter.getOn(richDocument.getId(), ctx))
                    .build();
                // The label is a localized message code rather than literal text.
                return List.of(new StaticLink(mediaViewerUrl, ofMessageCoded("commons.ZobrazitPlnyText")));
            }
        }
        // Returns an empty list, never null, when no link applies.
        return List.of();
    }
}
