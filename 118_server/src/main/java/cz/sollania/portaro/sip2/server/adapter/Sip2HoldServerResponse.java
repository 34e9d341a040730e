/*
 * Wraps the library's Hold response for the server. Its only extra operation sets the screen
 * message, which changes the wrapped message itself, the same object getMessage hands back.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.HoldResponse;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class Sip2HoldServerResponse implements Sip2ServerResponse<HoldResponse> {

    @Getter
    @NonNull
    HoldResponse message;

    @Override
    public void setScreenMessage(final @NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

}
