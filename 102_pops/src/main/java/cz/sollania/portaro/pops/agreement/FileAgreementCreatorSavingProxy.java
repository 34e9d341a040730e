/*
 * Wraps another FileAgreementCreator so that, when the enabled flag is on, each blank agreement
 * file it writes is also stored as a new agreement. When the flag is on, the caller's consumer is
 * wrapped in a branching consumer that also copies the output into memory. After the target
 * finishes, the captured filename, size and bytes become a new file tied to the id from
 * portaroUserIdProvider. That file is wrapped in a blank agreement for the tender and supplier and
 * handed to the saver with the caller's authentication and department. When the flag is off, the
 * call goes straight to the target and nothing is saved.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.BranchingFileStreamConsumer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.ToByteArraySavingWriteStreamProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.pops.Tender;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor(onConstructor=@__(@ConstructorProperties({"target", "agreementSaver", "portaroUserIdProvider", "enabledProvider"})))
public class FileAgreementCreatorSavingProxy implements FileAgreementCreator {

    @NonNull
    private final FileAgreementCreator target;

    @NonNull
    private final Saver<AgreementSaveCommand, ?> agreementSaver;

    @NonNull
    private final Provider<Integer> portaroUserIdProvider;

    @NonNull
    private final Provider<Boolean> enabledProvider;


    // The target's writing and the save run in one Spring transaction, so a runtime exception from
    // the saver rolls back transactional work done by the target in the same call.
    @Transactional
    @Override
    public void createBlankAgreementFile(@NonNull Tender tender, @NonNull UUID supplierCompanyAuthorityId, @NonNull FileStreamConsumer streamConsumer, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment) {
        // The flag is queried on every call, so switching it takes effect on the next request.
        if (!enabledProvider.get()) {
            target.createBlankAgreementFile(tender, supplierCompanyAuthorityId, streamConsumer, currentAuth, currentDepartment);
            return;
        }

        // write the file to the given consumer and keep a copy in memory for saving
        ToByteArraySavingWriteStreamProvider toByteArrayWriteHandler = new ToByteArraySavingWriteStreamProvider();
        FileStreamConsumer branchingStreamConsumer = new BranchingFileStreamConsumer(streamConsumer, toByteArrayWriteHandler);

        // The captured name, size and data are read only after this call returns, once the target
        // has written its output through the branch.
        target.createBlankAgreementFile(tender, supplierCompanyAuthorityId, branchingStreamConsumer, currentAuth, currentDepartment);

        String filename = toByteArrayWriteHandler.getFilename();
        Long size = toByteArrayWriteHandler.getSize();
        byte[] data = toByteArrayWriteHandler.getData();

        // The file record gets the captured name and size and the current user id; the bytes are
        // attached on the next line rather than stored in this record.
        IdentifiedFile originalFile = IdentifiedFileImpl.createNewFile(filename, size, portaroUserIdProvider.get());
        ByteArrayLoadedIdentifiedFile loadedOriginalFile = new ByteArrayLoadedIdentifiedFile(originalFile, data);
        // The tender id is cast to Integer, so a tender with an id of another type fails here with
        // ClassCastException before anything is saved; the agreement is stamped with the current
        // time and starts blank.
        LoadedSignedFileAgreement agreement = LoadedSignedFileAgreement.createNewBlank((Integer) tender.getId(), supplierCompanyAuthorityId, Instant.now(), loadedOriginalFile);

        agreementSaver.save(new AgreementSaveCommand(agreement, currentAuth, currentDepartment));
    }

}
