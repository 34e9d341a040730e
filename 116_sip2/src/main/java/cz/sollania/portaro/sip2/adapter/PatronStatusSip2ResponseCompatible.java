/*
 * Declares the setters a patron status response must offer: identity and text fields plus one
 * boolean per patron status condition, matching those of PatronStatusSip2Response. The @NonNull on
 * setScreenMessage's parameter only documents the contract here, because Lombok adds null checks
 * only in method bodies. Implementations need their own annotation to get the check.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.types.enumerations.Language;

import lombok.NonNull;

@SuppressWarnings("unused")
public interface PatronStatusSip2ResponseCompatible {

    void setScreenMessage(@NonNull String screenMessage);

    void setValidPatronPassword(Boolean validPatronPassword);

    void setValidPatron(Boolean validPatron);

    void setPrintLine(String printLine);

    void setPersonalName(String personalName);

    void setPatronIdentifier(String patronIdentifier);

    void setLanguage(Language language);

    void setInstitutionId(String institutionId);

    void setChargePrivilegesDenied(boolean flag);

    void setRenewalPrivilegesDenied(boolean flag);

    void setRecallPrivilegesDenied(boolean flag);

    void setHoldPrivilegesDenied(boolean flag);

    void setCardReportedLost(boolean flag);

    void setTooManyItemsCharged(boolean flag);

    void setTooManyItemsOverdue(boolean flag);

    void setTooManyRenewals(boolean flag);

    void setTooManyClaimsOfItemsReturned(boolean flag);

    void setTooManyItemsLost(boolean flag);

    void setExcessiveOutstandingFines(boolean flag);

    void setExcessiveOutstandingFees(boolean flag);

    void setRecallOverdue(boolean flag);

    void setTooManyItemsBilled(boolean flag);

}
