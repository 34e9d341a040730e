/*
 * Wraps a library RenewResponse that handler code fills with the result of a single renewal. Most
 * setters forward one value to the message unchanged. setDueDate is the exception: it turns an
 * Instant into the string form the message stores.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.RenewResponse;

import cz.sollania.portaro.sip2.Sip2Constants;
import cz.sollania.portaro.sip2.Sip2Response;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RenewSip2Response implements Sip2Response<RenewResponse> {

    @NonNull
    @Getter
    private final RenewResponse message;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    /**
     * The boxed Boolean parameters across this class let null reach the library unchanged.
     */
    public void setOk(Boolean ok) {
        message.setOk(ok);
    }

    @SuppressWarnings("unused")
    public void setRenewalOk(Boolean renewalOk) {
        message.setRenewalOk(renewalOk);
    }

    @SuppressWarnings("unused")
    public void setMagneticMedia(Boolean magneticMedia) {
        message.setMagneticMedia(magneticMedia);
    }

    @SuppressWarnings("unused")
    public void setDesensitize(Boolean desensitize) {
        message.setDesensitize(desensitize);
    }

    public void setInstitutionId(String institutionId) {
        message.setInstitutionId(institutionId);
    }

    public void setPatronIdentifier(String patronIdentifier) {
        message.setPatronIdentifier(patronIdentifier);
    }

    public void setItemIdentifier(String itemIdentifier) {
        message.setItemIdentifier(itemIdentifier);
    }

    @SuppressWarnings("unused")
    public void setTitleIdentifier(String titleIdentifier) {
        message.setTitleIdentifier(titleIdentifier);
    }

    /**
     * The message holds the due date as text, so the Instant is formatted with the shared
     * Sip2Constants.LOCAL_DATE_FORMATTER. The layout and time zone of the result come from that
     * formatter, not from this class.
     */
    public void setDueDate(Instant dueDate) {
        String dueDateString = Sip2Constants.LOCAL_DATE_FORMATTER.format(dueDate);
        message.setDueDate(dueDateString);
    }

    @SuppressWarnings("unused")
    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

}
