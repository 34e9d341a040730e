/*
 * Adapts the library's End Session response so the server can fill it through a Sip2ServerResponse
 * wrapper. Each setter writes straight into the one wrapped message, and getMessage returns that
 * same object, so values set earlier show up in what is finally returned.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.EndSessionResponse;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Lombok makes the field private and final and generates a constructor that rejects a null
 * message.
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class Sip2EndPatronSessionServerResponse implements Sip2ServerResponse<EndSessionResponse> {

    @Getter
    @NonNull
    EndSessionResponse message;

    @Override
    public void setScreenMessage(final @NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    public void setEndSession(final Boolean endSession) {
        message.setEndSession(endSession);
    }

    public void setInstitutionId(final String institutionId) {
        message.setInstitutionId(institutionId);
    }

    public void setPatronIdentifier(final String patronIdentifier) {
        message.setPatronIdentifier(patronIdentifier);
    }

    public void setPrintLine(final String printLine) {
        message.setPrintLine(printLine);
    }

}
