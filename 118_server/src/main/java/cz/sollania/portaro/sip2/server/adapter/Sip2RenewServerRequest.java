/*
 * Read-only view of a library Renew message giving the renew command type, the terminal password,
 * which may be null, and the patron and item identifiers.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.Renew;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2RenewServerRequest(@NonNull Renew message) implements Sip2ServerRequest<Renew>,
                                                                        TerminalPasswordedServerRequest {
    @Override
    public @NonNull CommandType type() {
        return CommandType.RENEW_REQUEST;
    }

    @Override
    public @Nullable String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    public @NotBlank @NonNull String getPatronIdentifier() {
        // Both identifiers are checked through StringUtil.requireNotBlank on every read, each with
        // its own message naming which identifier was empty.
        return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
    }

    public @NotBlank @NonNull String getItemIdentifier() {
        return StringUtil.requireNotBlank(message.getItemIdentifier(), "Item identifier cannot be empty");
    }
}
