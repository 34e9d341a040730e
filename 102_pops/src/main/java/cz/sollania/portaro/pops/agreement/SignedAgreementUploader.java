package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.pops.Tender;
import cz.sollania.portaro.pops.TenderLoader;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Class for uploading signed agreement from supplier. Agreement is verified, marked as signed and confirmed.
 */
@SuppressWarnings("unused")
@RequiredArgsConstructor
public class SignedAgreementUploader {
    
    @NonNull
    private final TransactionTemplate readwriteTransactionTemplate;
    
    @NonNull
    private final AgreementConfirmer agreementConfirmer;
    
    @NonNull
    private final Saver<AgreementSaveCommand, Agreement> agreementSaver;
    
    @NonNull
    private final AgreementLoader agreementLoader;
    
    @NonNull
    private final TenderLoader tenderLoader;
    
    /**
     * Uploads signed agreement.
     * @param command Agreement upload data.
     * @return Verified agreement after signing.
     * @throws AgreementConfirmationException Agreement is not accepted.
     */
    public Agreement uploadSignedAgreement(@NonNull SignedAgreementUploadCommand command) {
        // All steps run in one read-write transaction, so a failed verification in the confirmer
        // rolls back the signing of the agreement (its files commit on their own, see PopsConfig).
        return readwriteTransactionTemplate.execute(status -> {
            final Tender tender = tenderLoader.getById(command.tenderId());
            // The tender must currently accept signed agreements; this is checked before any file
            // handling.
            AccessDeniedException.throwIfNot(tender.isAcceptingSignedAgreement());

            // An empty upload is rejected before a file record is created or the stored agreement
            // is loaded.
            if (command.fileData().isEmpty()) {
                throw new IllegalArgumentException();
            }

            // The name follows the signed pattern, for example tender 12 gives
            // Agreement_12_{supplierRecordId}_signed.pdf, and the file is owned by the active
            // user.
            IdentifiedFile signedAgreementFile = IdentifiedFileImpl.createNewFile(
                    SignedFileAgreement.FILENAME_PATTERN_SIGNED
                            .withParameter("tenderId", command.tenderId())
                            .withParameter("supplierRecordId", command.supplier().getRid())
                            .build(),
                    command.fileData().getSize(),
                    command.activeUser().getId()
            );

            LoadedIdentifiedFile loadedSignedAgreementFile = getLoadedIdentifiedFile(command, signedAgreementFile);

            // Throws ItemNotFoundException when the supplier has no live agreement for this tender
            // or it is not a file-signing one.
            LoadedSignedFileAgreement loadedAgreement = getOriginalLoadedAgreement(command.tenderId(), command.supplier());
            
            loadedAgreement.sign(loadedSignedAgreementFile); // set signed file to loaded original agreement

            // The signed file is saved before confirmation, and the confirmer saves the agreement
            // a second time with the confirm date.
            agreementSaver.save(new AgreementSaveCommand(loadedAgreement, command.currentAuth(), command.ctx()));

            agreementConfirmer.confirmAgreement(loadedAgreement, command.currentAuth(), command.ctx());
            
            return loadedAgreement;
            
        });
    }

    /**
     * Checked exceptions from reading the uploaded bytes are rethrown unchecked, so they still
     * abort the transaction.
     */
    @SneakyThrows
    LoadedIdentifiedFile getLoadedIdentifiedFile(SignedAgreementUploadCommand command, IdentifiedFile signedAgreementFile) {
        return new ByteArrayLoadedIdentifiedFile(signedAgreementFile, command.fileData().getBytes());
    }

    LoadedSignedFileAgreement getOriginalLoadedAgreement(int tenderId, User supplier) {
        // get agreement we had sent to supplier for later confirmation
        return agreementLoader.getBySupplierAndTender(supplier.getRid(), tenderId)
                .filter(LoadedSignedFileAgreement.class::isInstance)
                .map(LoadedSignedFileAgreement.class::cast)
                .orElseThrow(() -> new ItemNotFoundException(LoadedSignedFileAgreement.class, "supplierRecordId=%s, tenderId=%s".formatted(supplier.getRid(), tenderId)));
    }
    
}
