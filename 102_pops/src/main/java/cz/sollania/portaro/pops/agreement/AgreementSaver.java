/*
 * Persists an agreement through the delegate saver. For signed-file agreements it first saves the
 * attached files through the file saver. Other agreement types go straight to the delegate.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

/*
    Ne každý typ dodací smlouvy může mít 2 soubory
 */
@RequiredArgsConstructor
public class AgreementSaver implements Saver<AgreementSaveCommand,Agreement> {

    @NonNull
    private final Saver<Agreement,Agreement> delegate;

    @NonNull
    private final Saver<IdentifiedFileSaveCommand,?> loadedIdentifiedFileSaver;

    @Override
    public @NonNull Agreement save(@NonNull AgreementSaveCommand command) {
        if (command.agreement() instanceof SignedFileAgreement) {
            // Spring's Assert throws IllegalArgumentException unless the agreement is a
            // LoadedSignedFileAgreement, the type that holds loaded file objects to save.
            Assert.isInstanceOf(LoadedSignedFileAgreement.class, command.agreement());

            // Files are saved before the agreement, so an exception from a file save stops the
            // agreement from being saved.
            saveAgreementFiles(
                    (LoadedSignedFileAgreement) command.agreement(),
                    command.currentAuth(),
                    command.ctx()
            );
        }

        return delegate.save(command.agreement());
    }

    private void saveAgreementFiles(
            @NonNull LoadedSignedFileAgreement agreement,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department ctx
    ) {
        LoadedIdentifiedFile originalFile = agreement.getOriginalFile();
        // The original file is always saved.
        loadedIdentifiedFileSaver.save(new IdentifiedFileSaveCommand(
                originalFile,
                currentAuth,
                ctx
        ));

        Optional<? extends LoadedIdentifiedFile> signedFile = agreement.getSignedFile();

        // The signed file is optional and is saved only when present, for example after a signed
        // upload.
        signedFile.ifPresent(file -> loadedIdentifiedFileSaver.save(new IdentifiedFileSaveCommand(
                file,
                currentAuth,
                ctx
        )));
    }

}
