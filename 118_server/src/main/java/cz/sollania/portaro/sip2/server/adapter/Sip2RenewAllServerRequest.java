/*
 * Read-only view of a library RenewAll message that reports the renew-all command type, the
 * terminal password, which may be null, and a patron identifier checked as not blank.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.RenewAll;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2RenewAllServerRequest(@NonNull RenewAll message) implements Sip2ServerRequest<RenewAll>,
                                                                              TerminalPasswordedServerRequest {
    @Override
    public @NonNull CommandType type() {
        return CommandType.RENEW_ALL_REQUEST;
    }

    @Override
    public @Nullable String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    public @NotBlank @NonNull String getPatronIdentifier() {
        // The identifier passes through StringUtil.requireNotBlank each time it is read, not once
        // when the record is built.
        return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
    }
}
