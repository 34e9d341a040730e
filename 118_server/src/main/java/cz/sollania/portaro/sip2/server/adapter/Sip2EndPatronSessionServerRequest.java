/*
 * Wraps a received SIP2 End Patron Session message as a server request and tags it with its
 * command type. The terminal password and the patron identifier are read straight from the wrapped
 * message. Lombok's @NonNull makes construction with a null message fail.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.EndPatronSession;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2EndPatronSessionServerRequest(@NonNull EndPatronSession message) implements Sip2ServerRequest<EndPatronSession>, TerminalPasswordedServerRequest {

    @Override
    public @NonNull CommandType type() {
        return CommandType.END_PATRON_SESSION_REQUEST;
    }

    @Override
    public @NonNull String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    @NotBlank
    public @NonNull String getPatronIdentifier() {
        return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
    }

}
