/*
 * Wraps a library RenewResponse and forwards each setter into it; the only conversion is the due
 * date, which arrives as an Instant and is stored as text produced by the formatter given at
 * construction.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.RenewResponse;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adapter, který na pozadí používá existující implementaci jadra SIP2, čímž je zajištěna korektní serializace.
 */
@RequiredArgsConstructor
public class Sip2RenewServerResponse implements Sip2ServerResponse<RenewResponse> {

    @Getter
    @NonNull
    private final RenewResponse message;
    @NonNull
    private final DateTimeFormatter dueDateFormatter;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    public void setOk(Boolean ok) {
        message.setOk(ok);
    }

    public void setRenewalOk(Boolean renewalOk) {
        message.setRenewalOk(renewalOk);
    }

    public void setMagneticMedia(Boolean magneticMedia) {
        message.setMagneticMedia(magneticMedia);
    }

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

    public void setTitleIdentifier(String titleIdentifier) {
        message.setTitleIdentifier(titleIdentifier);
    }

    public void setDueDate(Instant dueDate) {
        // DateTimeFormatter.format throws on a null Instant, and on any Instant when the pattern
        // needs date fields but the formatter has no zone set.
        var dueDateString = dueDateFormatter.format(dueDate);
        message.setDueDate(dueDateString);
    }

    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

}
