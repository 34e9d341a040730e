/*
 * Wraps a received SIP2 Fee Paid message as a server request with its command type. The terminal
 * password is passed through unchanged, while the patron identifier goes through
 * StringUtil.requireNotBlank together with an error text for the blank case.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.FeePaid;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2FeePaidServerRequest(@NonNull FeePaid message) implements Sip2ServerRequest<FeePaid>, TerminalPasswordedServerRequest {

    @Override
    public @NonNull CommandType type() {
        return CommandType.FEE_PAID_REQUEST;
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
