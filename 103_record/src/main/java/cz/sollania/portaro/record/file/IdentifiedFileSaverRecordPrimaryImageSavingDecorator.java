/*
 * Saves a file and then, when it is an image, makes it the cover of every record in its directory
 * that has no cover yet. save first picks a delegate saver based on the file's concrete type. It
 * then runs checkAndSavePrimaryImage, where any failure is logged and swallowed. Matching records
 * are found by joining the document ids and authority ids for the directory, loading those
 * records, and keeping the ones without a cover. Each of these gets setCover and is saved through
 * recordSaver. Afterwards primaryImageToRecordsSaver writes the image id for the same list.
 */
package cz.sollania.portaro.record.file;

import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.file.FilepathIdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;
import cz.sollania.portaro.record.Record;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"loadedIdentifiedFileSaver", "identifiedFileSaver", "allRecordIdsByDirectoryProvider", "allAuthorityIdsByDirectoryProvider", "nonDetailedRichRecordLoader", "recordSaver", "primaryImageToRecordsSaver"}))
public class IdentifiedFileSaverRecordPrimaryImageSavingDecorator implements Saver<IdentifiedFileSaveCommand, IdentifiedFile> {

    private final @NonNull Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;
    private final @NonNull Saver<IdentifiedFile, IdentifiedFile> identifiedFileSaver;
    private final @NonNull AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider;
    private final @NonNull AllIdsByDirectoryProvider allAuthorityIdsByDirectoryProvider;
    private final @NonNull AllByIdsLoadable<Record, UUID> nonDetailedRichRecordLoader;
    private final @NonNull Saver<Record, ?> recordSaver;
    private final @NonNull Saver<PrimaryImageToRecordsSaveCommand, List<Record>> primaryImageToRecordsSaver;

    @Override
    public @NonNull IdentifiedFile save(@NonNull IdentifiedFileSaveCommand command) {
        final IdentifiedFile saved;
        // Loaded and filepath files are each wrapped in a fresh command carrying the same auth and
        // ctx, and both go to the command-based saver.
        if (command.file() instanceof LoadedIdentifiedFile loadedIdentifiedFile) {
            saved = loadedIdentifiedFileSaver.save(new IdentifiedFileSaveCommand(loadedIdentifiedFile, command.currentAuth(), command.ctx()));
        }
        else if (command.file() instanceof FilepathIdentifiedFile filepathIdentifiedFile) {
            saved = loadedIdentifiedFileSaver.save(new IdentifiedFileSaveCommand(filepathIdentifiedFile, command.currentAuth(), command.ctx()));
        }
        else {
            // Any other file type goes to the plain saver, which receives only the file and not
            // the auth or department context.
            saved = identifiedFileSaver.save(command.file());
        }
        // The file is already stored at this point, so a cover-assignment failure is logged rather
        // than thrown, and the caller still receives the saved file.
        try {
            checkAndSavePrimaryImage(saved);
        }
        catch (Exception e) {
            log.error("Error while saving document primary image {}", saved, e);
        }

        return saved;
    }

    private void checkAndSavePrimaryImage(@NonNull IdentifiedFile file) {
        // Only files that offer the IMAGE view form can become a cover.
        if (!file.hasForm(FileViewForm.IMAGE)) {
            return;
        }

        Directory directory = file.getDirectory();
        // A file with no directory cannot be matched to any record.
        if (directory == null) {
            return;
        }

        List<Record> recordsOfDirWithoutPrimaryImage = getRecordsOfDirWithoutPrimaryImage(directory);

        recordsOfDirWithoutPrimaryImage.forEach((record) -> {
            record.setCover(file);
            recordSaver.save(record);
        });
        // This also runs with an empty list; the target saver returns early in that case.
        primaryImageToRecordsSaver.save(new PrimaryImageToRecordsSaveCommand(recordsOfDirWithoutPrimaryImage, file));
    }

    private List<Record> getRecordsOfDirWithoutPrimaryImage(@NonNull Directory directory) {
        List<UUID> documentIdsByDirectory = allRecordIdsByDirectoryProvider.getAllByDirectories(List.of(directory.getId()));
        List<UUID> authorityIdsByDirectory = allAuthorityIdsByDirectoryProvider.getAllByDirectories(List.of(directory.getId()));

        // Records from both id providers are merged into one lookup.
        List<UUID> recordIdsByDirectory = ListUtil.union(documentIdsByDirectory, authorityIdsByDirectory);
        // When the directory has no records, the load is skipped and an empty list is returned.
        if (!recordIdsByDirectory.isEmpty()) {
            List<Record> recordsWithThisDirectory = nonDetailedRichRecordLoader.getAllByIds(recordIdsByDirectory);
            // Records that already have a cover are filtered out, so an existing cover is never
            // replaced.
            return recordsWithThisDirectory.stream()
                .filter(record -> record.getCover() == null)
                .toList();
        }

        return List.of();
    }
}
