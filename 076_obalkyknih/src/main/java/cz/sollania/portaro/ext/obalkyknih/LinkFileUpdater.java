/*
 * Builds or refreshes file entities that point at a table-of-contents or cover URL. Each process
 * method returns null when the URL is blank, when the existing file may not be changed
 * automatically, or when its source already equals the URL. Otherwise it reuses the existing file
 * or creates a new one, overwrites its metadata, marks it ready for processing and clears cached
 * thumbnail and text for files that already have an id. It then wraps the file with the string
 * data "BLOB:URL:" plus the URL. Only the cover path downloads content, which supplies its
 * filename and size.
 */
package cz.sollania.portaro.ext.obalkyknih;

import cz.sollania.portaro.commons.object.CachedProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.FileProcessingState;
import cz.sollania.portaro.file.IdentifiedData;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFileLink;
import cz.sollania.portaro.file.SpringDbIdentifiedDataSaver;
import cz.sollania.portaro.record.file.cover.CoverDownloader;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LinkFileUpdater {

    @NonNull private final CoverDownloader obalkyknihCoverDownloader;
    @NonNull private final Provider<Integer> portaroUserIdProvider;
    @NonNull private final FileModifiableChecker fileModifiableChecker;
    @NonNull private final SpringDbIdentifiedDataSaver<byte[]> thumbnailCacheSaver;
    @NonNull private final Saver<IdentifiedData<String>, IdentifiedData<String>> identifiedFileTextDataSaver;

    public LoadedIdentifiedFile processTocUrl(
            FileDownloadCommand fileDownloadCommand,
            TocFileTypes tocFileTypes,
            Provider<IdentifiedFile> existingFileProvider
    ) {
        String tocUrl = fileDownloadCommand.url();
        if (StringUtil.isNullOrBlank(tocUrl))
            return null;

        // Cached so the existing-file lookup runs once even though get() is called twice below.
        CachedProvider<IdentifiedFile> cachedExistingFileProvider = existingFileProvider.cached();

        Integer portaroUserId = portaroUserIdProvider.get();
        // One user id and one timestamp serve as both creation and modification values of a new
        // file and as the modification values set below.
        Instant time = Instant.now();

        IdentifiedFile file;
        if (cachedExistingFileProvider.get() != null) {
            file = cachedExistingFileProvider.get();

            if (!fileModifiableChecker.isFileProgrammaticallyModifiable(file))
                return null;

            // A source equal to the requested URL means this link is already in place, so nothing
            // is rebuilt.
            if (tocUrl.equals(file.getSource())) {
                return null;
            }
        }
        else
            file = new IdentifiedFileImpl(null, portaroUserId, time, portaroUserId, time);

        file.setFilename(tocFileTypes.getFileName());
        file.setCategory(fileDownloadCommand.fileCategory());
        file.setName(fileDownloadCommand.description());
        file.setLastModifierUserId(portaroUserId);
        file.setLastModificationDate(time);
        file.setSource(tocUrl);
        // Resetting the state lets later processing handle the file again for its new source.
        file.setFileProcessingState(FileProcessingState.READY_TO_PROCESSING);

        clearCachedData(file);

        // The stored data is the prefixed URL text, not downloaded content.
        ByteArrayLoadedIdentifiedFile dataFile = ByteArrayLoadedIdentifiedFile.createWithStringData(file, "BLOB:URL:" + tocUrl);

        // The size is null because this path downloads nothing.
        return new LoadedIdentifiedFileLink(dataFile, null);

    }

    public LoadedIdentifiedFile processCoverUrl(
            FileDownloadCommand fileDownloadCommand,
            cz.sollania.portaro.record.Record record,
            Provider<IdentifiedFile> existingFileProvider
    ) {
        String coverUrl = fileDownloadCommand.url();
        if (StringUtil.isNullOrBlank(coverUrl))
            return null;

        CachedProvider<IdentifiedFile> cachedExistingFileProvider = existingFileProvider.cached();

        Integer portaroUserId = portaroUserIdProvider.get();
        Instant time = Instant.now();

        IdentifiedFile file;
        if (cachedExistingFileProvider.get() != null) {
            file = cachedExistingFileProvider.get();

            if (!fileModifiableChecker.isFileProgrammaticallyModifiable(file))
                return null;

            if (coverUrl.equals(file.getSource())) {
                return null;
            }
        }
        else
            file = new IdentifiedFileImpl(null, portaroUserId, time, portaroUserId, time);

        // The download happens only after every skip check, so skipped files cause no request; the
        // downloaded filename replaces the stored one.
        LoadedFile downloadedCover = obalkyknihCoverDownloader.getCoverFromUrl(record, "ObalkyKnih", coverUrl);

        file.setFilename(downloadedCover.getFilename());
        file.setCategory(fileDownloadCommand.fileCategory());
        file.setName(fileDownloadCommand.description());
        file.setLastModifierUserId(portaroUserId);
        file.setLastModificationDate(time);
        file.setSource(coverUrl);
        file.setFileProcessingState(FileProcessingState.READY_TO_PROCESSING);

        clearCachedData(file);

        ByteArrayLoadedIdentifiedFile dataFile = ByteArrayLoadedIdentifiedFile.createWithStringData(file, "BLOB:URL:" + coverUrl);

        // Unlike the table-of-contents path, the link carries the size of the downloaded cover.
        return new LoadedIdentifiedFileLink(dataFile, downloadedCover.getSize());
    }

    private void clearCachedData(IdentifiedFile file) {
        if (file.getId() != null) { // a new file has no cached thumbnail or text yet
            // Saving null data for the file id replaces the cached thumbnail and extracted text
            // that came from the previous source.
            thumbnailCacheSaver.save(IdentifiedData.ofNullData(file.getId()));
            identifiedFileTextDataSaver.save(IdentifiedData.ofNullData(file.getId()));
        }
    }
}
