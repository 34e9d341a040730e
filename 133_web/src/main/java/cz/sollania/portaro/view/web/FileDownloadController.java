/*
 * Serves stored files over HTTP. Four GET endpoints all funnel into one private download method,
 * which sets the content disposition, picks a data streamer, wraps it for zipping and streams the
 * resolved file ids into the servlet response. The representation (original, thumbnail or text)
 * selects one of three injected FileDataStreamer beans. The file ids are the explicitly requested
 * ids combined with the ids of every file found in the requested directories.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.ZippingBulkFileDataStreamer;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.web.DownloadFileStreamConsumer;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.web.GenericController;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/files")
@RequiredArgsConstructor
public class FileDownloadController extends GenericController {

    /**
     * There is one streamer per representation; resolveStreamer maps ORIGINAL, THUMBNAIL and
     * TEXTUAL to these three in that order.
     */
    @NonNull private final FileDataStreamer fileDataStreamer;
    @NonNull private final FileDataStreamer fileThumbnailDataStreamer;
    @NonNull private final FileDataStreamer fileTextDataStreamer;
    /**
     * This loader is queried only when at least one directory id is requested.
     */
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;

    /**
     * Both id lists default to empty, so a request with neither parameter resolves to an empty id
     * list. A width or height given here selects the thumbnail streamer, and a null alwaysZip is
     * treated like false.
     */
    @GetMapping("/download")
    public void downloadMultiple(@RequestParam(value = "file", defaultValue = "") final List<Long> ids,
                                 @RequestParam(value = "directory", defaultValue = "") final List<Integer> directoryIds,
                                 @RequestParam(value = "width", required = false) final Integer width,
                                 @RequestParam(value = "height", required = false) final Integer height,
                                 @RequestParam(value = "inline", required = false) final Boolean forcedInlining,
                                 @RequestParam(value = "alwaysZip", required = false) final Boolean alwaysZip,
                                 @Nullable final BytesRange range,
                                 final HttpServletResponse response) {

        download(ids, directoryIds, null, width, height, forcedInlining, alwaysZip, range, response);
    }

    /**
     * Passes no representation, so width and height alone decide between the thumbnail and
     * original streamers. alwaysZip is false, so the streamer is built with bypassOnSingleFile.
     */
    @GetMapping("/{file}")
    public void downloadSingle(@PathVariable("file") final Long id,
                               @RequestParam(value = "width", required = false) final Integer width,
                               @RequestParam(value = "height", required = false) final Integer height,
                               @RequestParam(value = "inline", required = false) final Boolean forcedInlining,
                               @Nullable final BytesRange range,
                               final HttpServletResponse response) {

        download(List.of(id), List.of(), null, width, height, forcedInlining, false, range, response);
    }

    @GetMapping("/{file}/thumbnail")
    public void downloadSingleThumbnail(@PathVariable("file") final Long id,
                                        @RequestParam(value = "inline", required = false) final Boolean forcedInlining,
                                        final HttpServletResponse response) {

        // Forces THUMBNAIL without width or height and passes no byte range.
        download(List.of(id), List.of(), FileDataRepresentation.THUMBNAIL, null, null, forcedInlining, false,
                null, response);
    }

    @GetMapping("/{file}/text")
    public void downloadSingleText(@PathVariable("file") final Long id,
                                   @RequestParam(value = "inline", required = false) final Boolean forcedInlining,
                                   final HttpServletResponse response) {

        download(List.of(id), List.of(), FileDataRepresentation.TEXTUAL, null, null, forcedInlining, false,
                null, response);
    }

    private void download(@NonNull final List<Long> ids,
                          @NonNull final List<Integer> directoryIds,
                          @Nullable final FileDataRepresentation representation,
                          @Nullable final Integer width,
                          @Nullable final Integer height,
                          @Nullable final Boolean forcedInlining,
                          @Nullable final Boolean alwaysZip,
                          @Nullable final BytesRange range,
                          @NonNull final HttpServletResponse response) {
        // These checks throw NullPointerException before anything is written to the response.
        Objects.requireNonNull(ids, "ids is marked non-null but is null");
        Objects.requireNonNull(directoryIds, "directoryIds is marked non-null but is null");
        Objects.requireNonNull(response, "response is marked non-null but is null");

        final DownloadFileStreamConsumer downloadStreamConsumer = new DownloadFileStreamConsumer(response);
        // There are two separate checks rather than one boolean test, so a null forcedInlining can
        // pass both without forcing either disposition.
        if (ObjectUtil.isTrue(forcedInlining)) {
            downloadStreamConsumer.forceInlineContentDisposition();
        } else if (ObjectUtil.isFalse(forcedInlining)) {
            downloadStreamConsumer.forceAttachmentContentDisposition();
        }

        final FileDataStreamer dataStreamer = resolveStreamer(representation, width, height);
        // Boolean.TRUE.equals treats a null alwaysZip as false. Only when alwaysZip is true is the
        // zipper built without bypassOnSingleFile.
        final ZippingBulkFileDataStreamer zippingStreamer = Boolean.TRUE.equals(alwaysZip)
                ? ZippingBulkFileDataStreamer.ofDefaultZipper(dataStreamer)
                : ZippingBulkFileDataStreamer.ofDefaultZipper(dataStreamer).bypassOnSingleFile();

        // Directory contents are resolved before streaming, so the streamer receives a single flat
        // list of file ids.
        final List<Long> resolvedFileIds = resolveFileIds(ids, directoryIds);
        zippingStreamer.streamData(resolvedFileIds, range, downloadStreamConsumer);
    }

    private FileDataStreamer resolveStreamer(@Nullable final FileDataRepresentation representation,
                                             @Nullable final Integer width,
                                             @Nullable final Integer height) {
        final FileDataRepresentation finalRepresentation;
        // An explicit representation wins; otherwise any size hint implies a thumbnail. For
        // example, width=200 with no representation gives THUMBNAIL and fileThumbnailDataStreamer,
        // while no arguments give ORIGINAL and fileDataStreamer.
        if (representation != null) {
            finalRepresentation = representation;
        } else if (width != null || height != null) {
            finalRepresentation = FileDataRepresentation.THUMBNAIL;
        } else {
            finalRepresentation = FileDataRepresentation.ORIGINAL;
        }

        // This switch expression over the enum has no default, so adding a constant to
        // FileDataRepresentation fails compilation until a case is added here.
        return switch (finalRepresentation) {
            case ORIGINAL -> fileDataStreamer;
            case THUMBNAIL -> fileThumbnailDataStreamer;
            case TEXTUAL -> fileTextDataStreamer;
        };
    }

    private List<Long> resolveFileIds(@NonNull final List<Long> ids,
                                      @NonNull final List<Integer> directoryIds) {
        Objects.requireNonNull(ids, "ids is marked non-null but is null");
        Objects.requireNonNull(directoryIds, "directoryIds is marked non-null but is null");

        // The search is skipped when no directories are given. Otherwise RangePaging.forAll asks
        // for every file whose directory is in the list, not just one page.
        final List<IdentifiedFile> allByDirectory = directoryIds.isEmpty()
                ? List.of()
                : fileSearchLoader.getContent(RangePaging.forAll(),
                        StaticParamsModifier.of(FileSearchParams.DIRECTORY, directoryIds));
        // The explicit ids and the ids of the directory files are combined with ListUtil.union.
        return ListUtil.union(ids, ListUtil.getListOfIds(allByDirectory));
    }

}
