/*
 * Variant of SignedFileAgreement whose original file and optional signed file are held with their
 * contents loaded. The constructor passes every value to the superclass but accepts only
 * LoadedIdentifiedFile for both files. The overridden getters rely on this and narrow the stored
 * files back to LoadedIdentifiedFile with casts.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.id.UuidGenerator;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class LoadedSignedFileAgreement extends SignedFileAgreement {

    public LoadedSignedFileAgreement(String id, Integer tenderId, UUID supplierRecordId, @NonNull Instant createDate, @Nullable Instant confirmDate, @Nullable Instant deleteDate, LoadedIdentifiedFile originalFile, @Nullable LoadedIdentifiedFile signedFile) {
        super(id, tenderId, supplierRecordId, createDate, confirmDate, deleteDate, originalFile, signedFile);
    }

    /**
     * A new blank agreement gets a fresh dashless UUID as its id and has no confirm date, delete
     * date or signed file yet.
     */
    public static LoadedSignedFileAgreement createNewBlank(Integer tenderId, UUID supplierRecordId, @NonNull Instant createDate, LoadedIdentifiedFile originalFile) {
        return new LoadedSignedFileAgreement(UuidGenerator.forIdentifierWithoutDashes(), tenderId, supplierRecordId, createDate, null, null, originalFile, null);
    }

    @Override
    public LoadedIdentifiedFile getOriginalFile() {
        return (LoadedIdentifiedFile) super.getOriginalFile();
    }

    @Override
    public Optional<? extends LoadedIdentifiedFile> getSignedFile() {
        // An absent signed file stays empty; only a present one is cast.
        return super.getSignedFile().map(LoadedIdentifiedFile.class::cast);
    }

}
