package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.FilesystemService;
import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;

import java.io.InputStream;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Uloží soubor s daty: při zapnutém adresáři blobů se data uloží do souborového systému a do
 * databáze jen cesta k nim, jinak se data uloží do databáze. Soubor, který už v adresáři blobů leží,
 * se uloží jen s cestou. Soubor bez načtených dat, který už v databázi je, se uloží bez dat (např.
 * přesunutý do adresáře záznamu).
 */
@RequiredArgsConstructor
public class LoadedIdentifiedFileSaver implements Saver<IdentifiedFileSaveCommand, IdentifiedFile> {

    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Provider<@NonNull Boolean> blobDirEnabled;
    @NonNull private final LoadedIdentifiedFileJpaCreator databaseStoringCreator;
    @NonNull private final FilesystemService filesystemService;
    @NonNull private final LocalFilesystemService localFilesystemService;
    @NonNull private final FilepathFileCreator filepathFileCreator;
    @NonNull private final Saver<IdentifiedFile, IdentifiedFile> identifiedFileSaver;

    @Override
    public @NonNull IdentifiedFile save(@NonNull IdentifiedFileSaveCommand command) {
        IdentifiedFile saved = transactionTemplate.execute(_ -> saveInTransaction(command.file()));
        return Objects.requireNonNull(saved);
    }

    @SneakyThrows
    private IdentifiedFile saveInTransaction(IdentifiedFile file) {
        if (file instanceof FilepathIdentifiedFile filepathFile) {
            return filepathFileCreator.create(filepathFile, filepathFile.getFilepath(), filepathFile.getSize());
        }
        if (!(file instanceof LoadedIdentifiedFile) && file.getId() != null) {
            return identifiedFileSaver.save(file);
        }
        if (!(file instanceof LoadedIdentifiedFile loadedFile)) {
            throw new IllegalArgumentException("File %s cannot be saved with its data, its data are not loaded".formatted(file));
        }
        if (!blobDirEnabled.get()) {
            return databaseStoringCreator.create(loadedFile);
        }
        FilesystemService.FsFile fsFile;
        try (InputStream is = loadedFile.getInputStream()) {
            fsFile = filesystemService.save(is);
        }
        try {
            return filepathFileCreator.create(loadedFile, fsFile.getBlobDirRelativeFilePath(), loadedFile.getSize());
        } catch (RuntimeException e) {
            // the stored data would be referenced by no file
            if (localFilesystemService.isModifiable()) {
                localFilesystemService.deleteBlobQuietly(localFilesystemService.getFile(fsFile.getBlobDirRelativeFilePath()));
            }
            throw e;
        }
    }
}
