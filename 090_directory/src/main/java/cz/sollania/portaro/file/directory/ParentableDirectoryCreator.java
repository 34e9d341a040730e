/*
 * Creates a directory inside one transaction. It takes a new id from the provider, builds a
 * BasicParentableDirectory from the command's name, parent and access type, and hands it to the
 * saver.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Vytvoří nový adresář s id ze sekvence.
 */
@RequiredArgsConstructor
public class ParentableDirectoryCreator {

    @NonNull private final Provider<@NonNull Integer> newDirectoryIdProvider;
    @NonNull private final Saver<ParentableDirectory, ParentableDirectory> directorySaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    public ParentableDirectory create(@NonNull ParentableDirectoryCreateCommand command) {
        // Id allocation and saving run inside the same transaction callback.
        ParentableDirectory saved = transactionTemplate.execute(_ -> {
            Integer id = newDirectoryIdProvider.get();
            // Every new directory gets order 0, whatever the orders of its siblings.
            return directorySaver.save(new BasicParentableDirectory(id, command.name(), 0, command.parentDirectoryId(), command.accessType()));
        });
        // execute returns null when the callback returns null; requireNonNull turns that into a
        // NullPointerException instead of passing null to the caller.
        return Objects.requireNonNull(saved);
    }

}
