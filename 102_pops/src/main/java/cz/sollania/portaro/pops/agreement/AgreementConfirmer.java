/*
 * Confirms an agreement under a given authentication and department; an implementation signals
 * refusal by throwing AgreementConfirmationException.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

public interface AgreementConfirmer {

    // uzavření dodací smlouvy = potvrzení, že uživatel odsouhlasil
    void confirmAgreement(
            Agreement agreement,
            UserAuthentication currentAuth,
            Department ctx
    ) throws AgreementConfirmationException;

}
