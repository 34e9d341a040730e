/*
 * Creates the stored record of a file whose data sits at a path in the blob directory. Inside one
 * transaction it copies the given header, keeps its id or takes a new one from the id provider,
 * and sets the given size. It then saves the header together with the path through the saver.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Uloží hlavičku souboru s cestou k jeho datům v adresáři blobů; soubor bez id dostane nové id ze
 * sekvence.
 */
@RequiredArgsConstructor
public class FilepathFileCreator {

    @NonNull private final Provider<@NonNull Integer> idProvider;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Saver<FilepathIdentifiedFile, FilepathIdentifiedFile> filepathFileSaver;

    public @NonNull FilepathIdentifiedFile create(@NonNull IdentifiedFile file, @NonNull String filepath, long size) {
        FilepathIdentifiedFile saved = transactionTemplate.execute(_ -> {
            IdentifiedFileImpl header = IdentifiedFileImpl.newFrom(file);
            // The provider's Integer is widened to long.
            header.setId(file.getId() == null ? idProvider.get().longValue() : file.getId());
            // soubor volajícího (např. smlouvy) si nové id ponese sám
            if (file.getId() == null && file instanceof ByteArrayLoadedIdentifiedFile byteArrayFile && byteArrayFile.getHeader() instanceof IdentifiedFileImpl ownHeader) {
                ownHeader.setId(header.getId());
            }
            header.setSize(size);
            // Returns the saver's result, not the object built here.
            return filepathFileSaver.save(new FilepathIdentifiedFileImpl(header, filepath));
        });
        // execute returns what the callback returns, so a null from the saver ends in
        // NullPointerException here.
        return Objects.requireNonNull(saved);
    }
}
