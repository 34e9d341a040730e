/*
 * Wraps a received SIP2 Login message as a server request tagged with the login command type; its
 * other fields are read from the message itself.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.Login;

import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import lombok.NonNull;

public record Sip2LoginServerRequest(@NonNull Login message) implements Sip2ServerRequest<Login> {

    @Override
    public @NonNull CommandType type() {
        return CommandType.LOGIN_REQUEST;
    }

}
