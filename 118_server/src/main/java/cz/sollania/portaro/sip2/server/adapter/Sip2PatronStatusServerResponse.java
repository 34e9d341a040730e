/*
 * Wraps a library PatronStatusResponse and forwards each setter into it, so the library's own
 * serialization produces the reply. It offers the same setters as the patron information response
 * through PatronStatusSip2ServerResponseCompatible: identity, validity and screen message go to
 * top-level fields, privilege and limit flags into the nested patron status object. It holds no
 * state besides the message, so setters can be called in any order and a repeated call simply
 * overwrites the earlier value.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.PatronStatusResponse;
import com.ceridwen.circulation.sip2.types.enumerations.Language;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adapter, který na pozadí používá existující implementaci jadra SIP2, čímž je zajištěna korektní serializace.
 */
@RequiredArgsConstructor
public class Sip2PatronStatusServerResponse implements Sip2ServerResponse<PatronStatusResponse>, PatronStatusSip2ServerResponseCompatible {

    @Getter
    @NonNull
    private final PatronStatusResponse message;


    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        // Overwrites the whole screen message; unlike the patron information response there is no
        // method here to append to it.
        message.setScreenMessage(screenMessage);
    }

    @Override
    public void setValidPatronPassword(Boolean validPatronPassword) {
        // Boolean rather than boolean, so null is passed on to the message unchanged.
        message.setValidPatronPassword(validPatronPassword);
    }

    @Override
    public void setValidPatron(Boolean validPatron) {
        message.setValidPatron(validPatron);
    }

    @Override
    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

    @Override
    public void setPersonalName(String personalName) {
        message.setPersonalName(personalName);
    }

    @Override
    public void setPatronIdentifier(String patronIdentifier) {
        message.setPatronIdentifier(patronIdentifier);
    }

    @Override
    public void setLanguage(Language language) {
        message.setLanguage(language);
    }

    @Override
    public void setInstitutionId(String institutionId) {
        message.setInstitutionId(institutionId);
    }

    @Override
    public void setChargePrivilegesDenied(boolean flag) {
        // Flags go into the nested object returned by getPatronStatus(), not onto the message;
        // each setter changes one flag and leaves the others unchanged.
        message.getPatronStatus().setChargePrivilegesDenied(flag);
    }

    @Override
    public void setRenewalPrivilegesDenied(boolean flag) {
        message.getPatronStatus().setRenewalPrivilegesDenied(flag);
    }

    @Override
    public void setRecallPrivilegesDenied(boolean flag) {
        message.getPatronStatus().setRecallPrivilegesDenied(flag);
    }

    @Override
    public void setHoldPrivilegesDenied(boolean flag) {
        message.getPatronStatus().setHoldPrivilegesDenied(flag);
    }

    @Override
    public void setCardReportedLost(boolean flag) {
        message.getPatronStatus().setCardReportedLost(flag);
    }

    @Override
    public void setTooManyItemsCharged(boolean flag) {
        message.getPatronStatus().setTooManyItemsCharged(flag);
    }

    @Override
    public void setTooManyItemsOverdue(boolean flag) {
        message.getPatronStatus().setTooManyItemsOverdue(flag);
    }

    @Override
    public void setTooManyRenewals(boolean flag) {
        message.getPatronStatus().setTooManyRenewals(flag);
    }

    @Override
    public void setTooManyClaimsOfItemsReturned(boolean flag) {
        message.getPatronStatus().setTooManyClaimsOfItemsReturned(flag);
    }

    @Override
    public void setTooManyItemsLost(boolean flag) {
        message.getPatronStatus().setTooManyItemsLost(flag);
    }

    @Override
    public void setExcessiveOutstandingFines(boolean flag) {
        message.getPatronStatus().setExcessiveOutstandingFines(flag);
    }

    @Override
    public void setExcessiveOutstandingFees(boolean flag) {
        message.getPatronStatus().setExcessiveOutstandingFees(flag);
    }

    @Override
    public void setRecallOverdue(boolean flag) {
        message.getPatronStatus().setRecallOverdue(flag);
    }

    @Override
    public void setTooManyItemsBilled(boolean flag) {
        message.getPatronStatus().setTooManyItemsBilled(flag);
    }
}
