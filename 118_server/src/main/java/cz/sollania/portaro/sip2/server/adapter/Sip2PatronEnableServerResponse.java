/*
 * Wraps the library's Patron Enable response for the server. Setting the screen message writes
 * into the wrapped message, the same object getMessage returns, and Lombok's constructor rejects a
 * null message.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.PatronEnableResponse;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class Sip2PatronEnableServerResponse implements Sip2ServerResponse<PatronEnableResponse> {

    @Getter
    @NonNull
    PatronEnableResponse message;

    @Override
    public void setScreenMessage(final @NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

}
