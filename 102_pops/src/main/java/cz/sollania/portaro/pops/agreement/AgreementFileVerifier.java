/*
 * Checks a loaded agreement file and reports success or failure with a message.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.file.LoadedIdentifiedFile;

public interface AgreementFileVerifier {
    
    public AgreementFileVerificationResult verifyAgreement(LoadedIdentifiedFile file);

}
