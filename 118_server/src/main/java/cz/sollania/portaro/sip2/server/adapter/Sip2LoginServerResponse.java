/*
 * Wraps the library's Login response for the server, and getMessage returns the wrapped message.
 * setScreenMessage is required by Sip2ServerResponse but leaves the message untouched, so screen
 * text set on this response is lost.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.LoginResponse;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class Sip2LoginServerResponse implements Sip2ServerResponse<LoginResponse> {

    @Getter
    @NonNull
    LoginResponse message;

    // screen message is not passed to the login response
    @Override
    public void setScreenMessage(@NonNull final String screenMessage) {
    }

}
