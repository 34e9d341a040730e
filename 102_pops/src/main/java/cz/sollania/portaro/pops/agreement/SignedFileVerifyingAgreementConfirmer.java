package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedIdentifiedFile;

import java.time.Instant;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Confirms agreement and for signing-file agreement verifies signature.
 */
@RequiredArgsConstructor
public class SignedFileVerifyingAgreementConfirmer implements AgreementConfirmer {
    
    @NonNull
    private final AgreementFileVerifier agreementFileVerifier;
    
    @NonNull
    private final Saver<AgreementSaveCommand, ?> agreementSaver;
    
    @NonNull
    private final Provider<AgreementStyle> agreementStyleProvider;

    /**
     * Confirms agreement. If the file signing agreement style is active, the signed file is verified and an invalid agreement is rejected.
     * Agreement is marked as confirmed and saved.
     * 
     * @param agreement       Agreement.
     * @param currentAuth     Confirming user
     * @param ctx             Confirming department
     */
    @Override
    @Transactional
    public void confirmAgreement(Agreement agreement, UserAuthentication currentAuth, Department ctx) throws AgreementConfirmationException {
        // Verification applies only while the configured style is FILE_SIGNING; in other styles
        // any agreement is confirmed directly.
        if (agreementStyleProvider.get() == AgreementStyle.FILE_SIGNING) {
            // In that style the agreement must be loaded with its file contents; a plain or button
            // agreement fails here with IllegalArgumentException.
            Assert.isInstanceOf(LoadedSignedFileAgreement.class, agreement);
            Optional<? extends LoadedIdentifiedFile> signedFile = ((LoadedSignedFileAgreement) agreement).getSignedFile();
            Assert.isTrue(signedFile.isPresent(), "Signed agreement file must be present to validate it");
            
            // The verifier reads the signed file content, which is why the loaded type is
            // required.
            AgreementFileVerificationResult verificationResult = agreementFileVerifier.verifyAgreement(signedFile.get());
            
            // A failed verification throws before the confirm date is set, so the agreement stays
            // unconfirmed.
            if (!verificationResult.success()) {
                throw new AgreementConfirmationException(verificationResult.message().toString(), verificationResult.message());
            }
        }

        // The confirm date is the server time at confirmation and overwrites any previous value.
        agreement.confirm(Instant.now());
        
        agreementSaver.save(new AgreementSaveCommand(agreement, currentAuth, ctx));
    }
}
