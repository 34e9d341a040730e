/*
 * Saves an existing directory's new state inside a transaction.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Uloží změněný název, pořadí, nadřazený adresář a typ přístupu existujícího adresáře.
 */
@RequiredArgsConstructor
public class ParentableDirectoryUpdater {

    @NonNull private final Saver<ParentableDirectory, ParentableDirectory> directorySaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    public ParentableDirectory update(@NonNull ParentableDirectoryEditationCommand command) {
        // Builds a complete directory from the command alone, reading nothing from the stored row
        // first, and saves it under the command's id.
        ParentableDirectory saved = transactionTemplate.execute(_ -> directorySaver.save(new BasicParentableDirectory(command.id(), command.name(), command.order(), command.parentDirectoryId(), command.accessType())));
        // Turns a null result from the transaction into a NullPointerException.
        return Objects.requireNonNull(saved);
    }
}
