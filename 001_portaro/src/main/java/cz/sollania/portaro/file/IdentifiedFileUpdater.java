/*
 * Builds a copy of the file's header with the command's values and saves it through the saver in
 * one transaction. It returns what the saver returns.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Saves new header values (directory, names, order, category, access type) of an existing file.
 */
@RequiredArgsConstructor
public class IdentifiedFileUpdater {

    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> identifiedFileSaver;

    public IdentifiedFile update(@NonNull IdentifiedFileUpdateCommand command, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        IdentifiedFile saved = transactionTemplate.execute(_ -> {
            // newFrom yields a header without id, so the id is restored next. Fields newFrom does
            // not copy, such as service and link, are null in the saved header.
            IdentifiedFileImpl file = IdentifiedFileImpl.newFrom(command.file());
            file.setId(command.file().getId());
            // Each command value overwrites the copied one, nulls included: a null directory,
            // order, category or access type clears that field.
            file.setDirectory(command.directory());
            file.setName(command.name());
            file.setFilename(command.filename());
            file.setOrder(command.order());
            file.setCategory(command.category());
            file.setAccessType(command.accessType());
            return identifiedFileSaver.save(new IdentifiedFileSaveCommand(file, currentAuth, ctx));
        });
        return Objects.requireNonNull(saved);
    }
}
