/*
 * Builds a SIP2 patron-information reply by writing into one wrapped PatronInformationResponse.
 * The overriding setters implement PatronStatusSip2ResponseCompatible, so shared patron-status
 * code can fill this reply, and the rest belong to patron information only. Scalar values are
 * forwarded unchanged, status flags go into the message's nested patron-status object, and each
 * item list is written as both a count and an array.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.PatronInformationResponse;
import com.ceridwen.circulation.sip2.types.enumerations.Language;

import cz.sollania.portaro.sip2.Sip2Response;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class PatronInformationSip2Response implements Sip2Response<PatronInformationResponse>, PatronStatusSip2ResponseCompatible {

    /**
     * Final and null-checked by the Lombok constructor; every flag and list lands in this one
     * message.
     */
    @NonNull
    private final PatronInformationResponse message;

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

    @Override
    public void setChargePrivilegesDenied(boolean flag) {
        // Writes into the object returned by getPatronStatus rather than into the message itself,
        // as every status flag setter below does; this needs the message to already hold a
        // patron-status object when the setter runs.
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
        // Sets the count from the list size and then the array from the same list, so the two
        // agree. For example, three unavailable holds give a count of 3 and a three-element array,
        // and an empty list gives 0 and an empty array.
        message.setUnavailableHoldsCount(unavailableHoldItems.size());
        // toArray(new String[0]) returns a new String array sized to the list, so the message gets
        // that array rather than the list, and later changes to the list do not reach it.
        message.setUnavailableHoldItems(unavailableHoldItems.toArray(new String[0]));
    }

    public void setRecallItems(@NonNull List<String> recallItems) {
        // Same count-then-array pairing as for unavailable holds, here for recall items.
        message.setRecallItemsCount(recallItems.size());
        message.setRecallItems(recallItems.toArray(new String[0]));
    }

    /**
     * A limit passed as a boxed Integer, separate from the item list; it does not change the count
     * that setOverdueItems derives.
     */
    public void setOverdueItemsLimit(Integer overdueItemsLimit) {
        message.setOverdueItemsLimit(overdueItemsLimit);
    }

    public void setOverdueItems(@NonNull List<String> overdueItems) {
        // Count and array both come from overdueItems; an empty list yields a count of 0 and an
        // empty array.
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
        // Sets the limit only; setHoldItems derives the hold count separately from its list size.
        message.setHoldItemsLimit(holdItemsLimit);
    }

    public void setHoldItems(@NonNull List<String> holdItems) {
        // Same size-then-array pairing, for hold items.
        message.setHoldItemsCount(holdItems.size());
        message.setHoldItems(holdItems.toArray(new String[0]));
    }

    public void setFineItems(@NonNull List<String> fineItems) {
        // Same size-then-array pairing, for fine items.
        message.setFineItemsCount(fineItems.size());
        message.setFineItems(fineItems.toArray(new String[0]));
    }

    public void setChargedItems(@NonNull List<String> chargedItems) {
        // Same pairing, for charged items; the count comes from this list, while
        // setChargedItemsLimit sets the limit on its own.
        message.setChargedItemsCount(chargedItems.size());
        message.setChargedItems(chargedItems.toArray(new String[0]));
    }

    public void setChargedItemsLimit(Integer chargedItemsLimit) {
        message.setChargedItemsLimit(chargedItemsLimit);
    }

    public void setEmailAddress(String emailAddress) {
        message.setEmailAddress(emailAddress);
    }

}
