/*
 * Wraps bytes held in memory with a header and hands both to the saver. create uses a new id;
 * replaceData uses the id of an existing file. Each method builds and saves inside one transaction
 * and returns the saver's result.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Vytvoří nový soubor z dat v paměti: v jedné transakci vezme nové id ze sekvence a uloží hlavičku
 * i data daným saverem.
 */
@RequiredArgsConstructor
public class LoadedIdentifiedFileCreator {

    @NonNull private final Provider<@NonNull Integer> idProvider;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;

    public @NonNull IdentifiedFile create(@NonNull IdentifiedFileCreateCommand command) {
        IdentifiedFile saved = transactionTemplate.execute(_ -> {
            // The size is the array length, so 1024 bytes give size 1024. The name equals the
            // filename, and category, source, order and access type stay unset.
            IdentifiedFileImpl header = new IdentifiedFileImpl(idProvider.get().longValue(), command.filename(), command.data().length, command.creatorId());
            header.setDirectory(command.directory());
            LoadedIdentifiedFile file = new ByteArrayLoadedIdentifiedFile(header, command.data());
            return loadedIdentifiedFileSaver.save(new IdentifiedFileSaveCommand(file, command.currentAuth(), command.ctx()));
        });
        // A null result from the transaction fails here at once instead of being returned.
        return Objects.requireNonNull(saved);
    }

    /**
     * Dá existujícímu souboru nová data; soubor si ponechá id i hlavičku.
     */
    public @NonNull IdentifiedFile replaceData(@NonNull IdentifiedFile file, byte @NonNull [] data, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        IdentifiedFile saved = transactionTemplate.execute(_ -> {
            // Copies the header without id, restores the id and sets the size from the new data,
            // so a 10-byte file given 2048 bytes is saved with size 2048. Unlike
            // IdentifiedFileModifier, this leaves stored text and thumbnail untouched.
            IdentifiedFileImpl header = IdentifiedFileImpl.newFrom(file);
            header.setId(file.getId());
            header.setSize(data.length);
            return loadedIdentifiedFileSaver.save(new IdentifiedFileSaveCommand(new ByteArrayLoadedIdentifiedFile(header, data), currentAuth, ctx));
        });
        return Objects.requireNonNull(saved);
    }
}
