/*
 * Wraps a library SCStatus message and reports it as the SC status request command type; it
 * exposes nothing else.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.SCStatus;

import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import lombok.NonNull;

public record Sip2StatusServerRequest(@NonNull SCStatus message) implements Sip2ServerRequest<SCStatus> {

    @Override
    public @NonNull CommandType type() {
        return CommandType.SC_STATUS_REQUEST;
    }

}
