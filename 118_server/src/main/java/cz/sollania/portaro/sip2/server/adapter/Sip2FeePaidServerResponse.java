/*
 * Wraps the library's Fee Paid response so the server can set its screen message through
 * Sip2ServerResponse. The message is written in place, and getMessage returns that same object.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.FeePaidResponse;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class Sip2FeePaidServerResponse implements Sip2ServerResponse<FeePaidResponse> {

    @Getter
    @NonNull
    FeePaidResponse message;

    @Override
    public void setScreenMessage(final @NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

}
