/*
 * Holds an agreement that is signed by uploading a file. The original file is fixed when the
 * object is built. The signed file may start as null and is set later through sign, and
 * getSignedFile wraps it in an Optional. Callers fill the tenderId and supplierRecordId
 * placeholders of the two templates to name the original and signed PDFs.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.file.IdentifiedFile;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

/**
 * Agreement that uses signing method by uploading signed file.
 */
public class SignedFileAgreement extends BasicAgreement implements Agreement {
    
    public static final PlaceholderTemplate FILENAME_PATTERN_ORIGINAL = 
            new PlaceholderTemplate("Agreement_{tenderId}_{supplierRecordId}_original.pdf");
    
    public static final PlaceholderTemplate FILENAME_PATTERN_SIGNED =
            new PlaceholderTemplate("Agreement_{tenderId}_{supplierRecordId}_signed.pdf");

    @NonNull
    private final IdentifiedFile originalFile;

    @Nullable
    private IdentifiedFile signedFile;

    public SignedFileAgreement(String id, @NonNull Integer tenderId, @NonNull UUID supplierRecordId, @NonNull Instant createDate, @Nullable Instant confirmDate, @Nullable Instant deleteDate, @NonNull IdentifiedFile originalFile, @Nullable IdentifiedFile signedFile) {
        super(id, tenderId, supplierRecordId, createDate, confirmDate, deleteDate);
        
        this.originalFile = originalFile;
        this.signedFile = signedFile;
    }

    public IdentifiedFile getOriginalFile() {
        return originalFile;
    }

    public Optional<? extends IdentifiedFile> getSignedFile() {
        return Optional.ofNullable(signedFile);
    }

    /**
     * Replaces any earlier signed file, without checking it against the original file or the
     * confirm date.
     */
    public void sign(IdentifiedFile signedFile) {
        this.signedFile = signedFile;
    }
}
