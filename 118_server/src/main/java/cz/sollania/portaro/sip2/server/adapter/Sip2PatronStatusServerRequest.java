/*
 * Read-only view of a library PatronStatusRequest that reports the patron status command type and
 * exposes the terminal password, patron identifier, language and patron password.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.PatronStatusRequest;
import com.ceridwen.circulation.sip2.types.enumerations.Language;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2PatronStatusServerRequest(@NonNull PatronStatusRequest message) implements Sip2ServerRequest<PatronStatusRequest>, PatronStatusSip2ServerRequestCompatible {
    @Override
    public @NonNull CommandType type() {
        return CommandType.PATRON_STATUS_REQUEST;
    }

    @Override
    public @NonNull String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    @Override
    public @NotBlank @NonNull String getPatronIdentifier() {
        // Only the patron identifier is checked: it passes through StringUtil.requireNotBlank with
        // this message on each read, while the other getters return the library values as they
        // are.
        return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
    }

    @Override
    public @NonNull Language getLanguage() {
        return message.getLanguage();
    }

    @Override
    public @Nullable String getPatronPassword() {
        return message.getPatronPassword();
    }
}
