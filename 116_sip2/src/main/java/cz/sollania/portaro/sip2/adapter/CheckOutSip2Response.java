/*
 * Builds a SIP2 check-out reply by writing into one wrapped CheckOutResponse, which handlers fill
 * through these setters and read back with the generated getMessage. Most setters forward their
 * value unchanged. The due date is the one value converted, from an Instant to the text form the
 * message stores.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.CheckOutResponse;

import cz.sollania.portaro.sip2.Sip2Constants;
import cz.sollania.portaro.sip2.Sip2Response;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class CheckOutSip2Response implements Sip2Response<CheckOutResponse> {

    /**
     * Final and null-checked by the Lombok constructor, so each response object writes to exactly
     * one message.
     */
    @NonNull
    private final CheckOutResponse message;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    public void setTitleIdentifier(String titleIdentifier) {
        message.setTitleIdentifier(titleIdentifier);
    }

    public void setRenewalOk(Boolean renewalOk) {
        message.setRenewalOk(renewalOk);
    }

    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

    public void setPatronIdentifier(String patronIdentifier) {
        message.setPatronIdentifier(patronIdentifier);
    }

    public void setOk(Boolean ok) {
        message.setOk(ok);
    }

    public void setMagneticMedia(Boolean magneticMedia) {
        message.setMagneticMedia(magneticMedia);
    }

    public void setItemIdentifier(String itemIdentifier) {
        message.setItemIdentifier(itemIdentifier);
    }

    public void setInstitutionId(String institutionId) {
        message.setInstitutionId(institutionId);
    }

    public void setDesensitize(Boolean desensitize) {
        message.setDesensitize(desensitize);
    }

    public void setDueDate(Instant dueDate) {
        // Converts through the shared Sip2Constants.LOCAL_DATE_FORMATTER, the same one
        // ItemInformationSip2Response uses, so due dates in both replies share one text format.
        final String dueDateString = Sip2Constants.LOCAL_DATE_FORMATTER.format(dueDate);
        message.setDueDate(dueDateString);
    }

}
