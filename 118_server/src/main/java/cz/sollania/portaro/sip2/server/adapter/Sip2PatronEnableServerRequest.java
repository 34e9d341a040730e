/*
 * Wraps a received SIP2 Patron Enable message as a server request with its command type. The
 * terminal password is returned unchecked, and the patron identifier goes through
 * StringUtil.requireNotBlank together with an error text for the blank case.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.PatronEnable;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2PatronEnableServerRequest(@NonNull PatronEnable message) implements Sip2ServerRequest<PatronEnable>, TerminalPasswordedServerRequest {

    @Override
    public @NonNull CommandType type() {
        return CommandType.PATRON_ENABLE_REQUEST;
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
