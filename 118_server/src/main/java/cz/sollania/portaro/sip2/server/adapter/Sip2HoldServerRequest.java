/*
 * Wraps a received SIP2 Hold message as a server request with its command type, reading the
 * terminal password and the patron identifier from it.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.Hold;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2HoldServerRequest(@NonNull Hold message) implements Sip2ServerRequest<Hold>, TerminalPasswordedServerRequest {

    @Override
    public @NonNull CommandType type() {
        return CommandType.HOLD_REQUEST;
    }

    @Override
    public @NonNull String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    /**
     * This constraint takes effect only when bean validation runs on the object; the call below
     * also hands the value to StringUtil.requireNotBlank on every read.
     */
    @NotBlank
    public @NonNull String getPatronIdentifier() {
        return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
    }

}
