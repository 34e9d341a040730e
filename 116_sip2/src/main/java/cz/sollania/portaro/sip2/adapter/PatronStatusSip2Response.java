/*
 * Wraps a library PatronStatusResponse so handler code can fill it through the
 * PatronStatusSip2ResponseCompatible setters, and exposes the filled message through the Lombok
 * getter. Eight setters copy one value straight onto the message. The remaining fourteen each set
 * one flag on the status block returned by message.getPatronStatus(). Nothing besides the message
 * is kept here, so this class imposes no order on the setter calls.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.PatronStatusResponse;
import com.ceridwen.circulation.sip2.types.enumerations.Language;

import cz.sollania.portaro.sip2.Sip2Response;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PatronStatusSip2Response implements Sip2Response<PatronStatusResponse>, PatronStatusSip2ResponseCompatible {

    @NonNull
    @Getter
    private final PatronStatusResponse message;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    @Override
    public void setValidPatronPassword(Boolean validPatronPassword) {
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

    /**
     * From here on, each setter writes into the status block from message.getPatronStatus() rather
     * than into a field of the message itself. Each takes a primitive boolean, so null cannot be
     * passed.
     */
    @Override
    public void setChargePrivilegesDenied(boolean flag) {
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
