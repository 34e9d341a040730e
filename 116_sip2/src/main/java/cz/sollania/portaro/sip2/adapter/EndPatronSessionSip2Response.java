/*
 * Fills a SIP2 end-session reply by forwarding each setter's value unchanged into one wrapped
 * EndSessionResponse. The Lombok getter hands that message back once the handler has set the
 * session outcome, institution, patron and print line.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.EndSessionResponse;

import cz.sollania.portaro.sip2.Sip2Response;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class EndPatronSessionSip2Response implements Sip2Response<EndSessionResponse> {

    /**
     * Final and null-checked by the generated constructor, so every setter writes to this one
     * message.
     */
    @NonNull
    private final EndSessionResponse message;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    public void setEndSession(Boolean endSession) {
        message.setEndSession(endSession);
    }

    public void setInstitutionId(String institutionId) {
        message.setInstitutionId(institutionId);
    }

    public void setPatronIdentifier(String patronIdentifier) {
        message.setPatronIdentifier(patronIdentifier);
    }

    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

}
