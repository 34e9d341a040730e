/*
 * Encodes the text as UTF-8 and saves it as the file's new data inside a transaction. After that
 * transaction has ended, it clears the derived text and thumbnail through their own savers.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Replaces the data of an existing file by the given text; the file keeps its id and header, the
 * text and the thumbnail stored from its former data are cleared.
 */
@RequiredArgsConstructor
public class IdentifiedFileModifier {

    @NonNull private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Saver<IdentifiedData<String>, IdentifiedData<String>> identifiedFileTextDataSaver;
    @NonNull private final Saver<IdentifiedData<byte[]>, IdentifiedData<byte[]>> thumbnailCacheSaver;

    public IdentifiedFile modify(@NonNull IdentifiedFileModifyCommand command) {
        // A null content becomes an empty array, so the file is saved with size 0; for example,
        // "é" yields 2 bytes and size 2.
        byte[] data = Objects.requireNonNullElse(command.content(), "").getBytes(StandardCharsets.UTF_8);
        IdentifiedFile saved = transactionTemplate.execute(_ -> {
            // newFrom drops the id, so it is copied back and the saved header keeps the file's id.
            // Size is then taken from the new bytes.
            IdentifiedFileImpl header = IdentifiedFileImpl.newFrom(command.file());
            header.setId(command.file().getId());
            header.setSize(data.length);
            return loadedIdentifiedFileSaver.save(new IdentifiedFileSaveCommand(new ByteArrayLoadedIdentifiedFile(header, data), command.currentAuth(), command.ctx()));
        });
        // These two saves run after the transaction has ended, so a failure here leaves the new
        // data saved next to the old text and thumbnail.
        identifiedFileTextDataSaver.save(IdentifiedData.ofNullData(command.file().getId()));
        thumbnailCacheSaver.save(IdentifiedData.ofNullData(command.file().getId()));
        return Objects.requireNonNull(saved);
    }
}
