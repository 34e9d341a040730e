/*
 * Wraps a library PatronInformationResponse and writes every value straight into it, so the
 * library's own serialization produces the reply; nothing is kept here besides that message.
 * Identity, validity and screen-message setters go to top-level fields, while the privilege and
 * limit flags go into the nested object returned by getPatronStatus(). Each list setter sets an
 * item count and the item array from the same list, so the two cannot disagree. The overridden
 * setters come from PatronStatusSip2ServerResponseCompatible, which the patron status response
 * implements too.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.PatronInformationResponse;
import com.ceridwen.circulation.sip2.types.enumerations.Language;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adapter, který na pozadí používá existující implementaci jadra SIP2, čímž je zajištěna korektní serializace.
 */
@RequiredArgsConstructor
public class Sip2PatronInformationServerResponse implements Sip2ServerResponse<PatronInformationResponse>, PatronStatusSip2ServerResponseCompatible {

    @Getter
    @NonNull
    private final PatronInformationResponse message;


    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        // Replaces the whole screen message, including any text added earlier by
        // appendScreenMessage.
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
        // Flags live in the nested patron status object, not on the message itself; each of these
        // setters changes only its own flag there and leaves the others as they were.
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

    public void setUnavailableHoldItems(@NonNull List<String> unavailableHoldItems) {
        // Count and array both come from this list, so they always match; an empty list gives a
        // count of 0 and an empty array, and later changes to the list do not reach the message
        // because toArray copies it.
        message.setUnavailableHoldsCount(unavailableHoldItems.size());
        message.setUnavailableHoldItems(unavailableHoldItems.toArray(new String[0]));
    }

    public void setRecallItems(@NonNull List<String> recallItems) {
        message.setRecallItemsCount(recallItems.size());
        message.setRecallItems(recallItems.toArray(new String[0]));
    }

    public void setOverdueItemsLimit(Integer overdueItemsLimit) {
        // Limits are stored as given and are not checked against the item counts set by the list
        // setters.
        message.setOverdueItemsLimit(overdueItemsLimit);
    }

    public void setOverdueItems(@NonNull List<String> overdueItems) {
        message.setOverdueItemsCount(overdueItems.size());
        message.setOverdueItems(overdueItems.toArray(new String[0]));
    }

    public void setHomePhoneNumber(String homePhoneNumber) {
        message.setHomePhoneNumber(homePhoneNumber);
    }

    public void setHomeAddress(String homeAddress) {
        message.setHomeAddress(homeAddress);
    }

    public void setHoldItemsLimit(Integer holdItemsLimit) {
        message.setHoldItemsLimit(holdItemsLimit);
    }

    public void setHoldItems(@NonNull List<String> holdItems) {
        message.setHoldItemsCount(holdItems.size());
        message.setHoldItems(holdItems.toArray(new String[0]));
    }

    public void setFineItems(@NonNull List<String> fineItems) {
        message.setFineItemsCount(fineItems.size());
        message.setFineItems(fineItems.toArray(new String[0]));
    }

    public void setChargedItems(@NonNull List<String> chargedItems) {
        message.setChargedItemsCount(chargedItems.size());
        message.setChargedItems(chargedItems.toArray(new String[0]));
    }

    public void setChargedItemsLimit(Integer chargedItemsLimit) {
        message.setChargedItemsLimit(chargedItemsLimit);
    }

    public void setEmailAddress(String emailAddress) {
        message.setEmailAddress(emailAddress);
    }

    public void appendScreenMessage(@NonNull String delimiter, @NonNull String appendix) {
        // Reads the current screen message back from the message and joins it with the appendix
        // through StringUtil.joinSkippingBlanksAndNulls, so repeated calls build the text up in
        // call order; a later setScreenMessage overwrites everything appended.
        message.setScreenMessage(StringUtil.joinSkippingBlanksAndNulls(delimiter, message.getScreenMessage(), appendix));
    }

}
