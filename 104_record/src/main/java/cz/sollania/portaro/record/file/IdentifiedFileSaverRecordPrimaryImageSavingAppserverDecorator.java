/*
 * Saves a file through the wrapped saver, then makes it the primary image of each record in its
 * directory that has no cover yet. This only happens when the file has an image form and a
 * directory. Record ids come from the directory provider and the records from the loader. The
 * updates go to the appserver service as one batch of table writes. The delegate save runs first
 * because those writes reference the saved file.
 */
package cz.sollania.portaro.record.file;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.record.RichRecord;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class IdentifiedFileSaverRecordPrimaryImageSavingAppserverDecorator implements Saver<IdentifiedFile> {

    @NonNull
    private final Saver<IdentifiedFile> delegate;

    @NonNull
    private final DmlAppserverService service;

    @NonNull
    private final AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider;

    @NonNull
    private final AllByIdsLoadable<RichRecord, UUID> nonDetailedRichRecordLoader;


    @Override
    public void save(@NonNull IdentifiedFile file) {
        delegate.save(file);
        // The delegate must have assigned an id. A null id throws here, outside the try, so the
        // error reaches the caller even though the delegate save already returned.
        Objects.requireNonNull(file.getId());

        // Failures in the primary-image step are only logged, so they never turn the completed
        // file save into a failed call.
        try {
            checkAndSavePrimaryImage(file);
        } catch (Exception e) {
            log.error("Error while saving document primary image {}", file, e);
        }
    }

    private void checkAndSavePrimaryImage(@NonNull IdentifiedFile file) {
        if (file.hasForm(FileViewForm.IMAGE)) {
            Directory directory = file.getDirectory();
            if (directory != null) {
                List<RichRecord> recordsOfDirWithoutPrimaryImage = getRecordsOfDirWithoutPrimaryImage(directory);
                // An empty list skips the service call entirely, so no empty batch is sent.
                if (!recordsOfDirWithoutPrimaryImage.isEmpty()) {
                    savePrimaryImageToRecords(recordsOfDirWithoutPrimaryImage, file);
                }
            }
        }
    }

    private List<RichRecord> getRecordsOfDirWithoutPrimaryImage(@NonNull Directory directory) {
        List<UUID> recordIdsByDirectory = allRecordIdsByDirectoryProvider.getAllByDirectories(List.of(directory.getId()));
        if (!recordIdsByDirectory.isEmpty()) {
            List<RichRecord> recordsWithThisDirectory = nonDetailedRichRecordLoader.getAllByIds(recordIdsByDirectory);
            // Only records whose cover is null are kept, so a record that already has a primary
            // image keeps it.
            return recordsWithThisDirectory.stream()
                .filter(record -> record.getCover() == null)
                .toList();
        } else {
            return List.of();
        }
    }

    private void savePrimaryImageToRecords(List<RichRecord> records, IdentifiedFile image) {
        List<TableWrite> tableWrites = records.stream().map(record -> {
            // Records of type "document" update kat1_4. Any other type, including an unexpected
            // one, falls through to kataut_4.
            if (record.getType().equals("document")) {
                return TableWrite.createUpdate("kat1_4")
                    .addWhereCol("record_id", record.getId())
                    .addCol("fk_fulltext_image", image);
            } else {
                return TableWrite.createUpdate("kataut_4")
                    .addWhereCol("record_id", record.getId())
                    .addCol("fk_fulltext_image", image);
            }
        })
        .toList();

        service.executeStatement(tableWrites);
    }

}
