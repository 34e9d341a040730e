/*
 * Wraps a received SIP2 Patron Information message as a server request. It exposes the terminal
 * password, patron identifier, language and patron password through
 * PatronStatusSip2ServerRequestCompatible, so code written against that interface can take this
 * request as well. Both passwords may be null and are passed through unchecked; only the patron
 * identifier goes through StringUtil.requireNotBlank.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.PatronInformation;
import com.ceridwen.circulation.sip2.types.enumerations.Language;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2PatronInformationServerRequest(@NonNull PatronInformation message) implements Sip2ServerRequest<PatronInformation>, PatronStatusSip2ServerRequestCompatible {

    @Override
    public @NonNull CommandType type() {
        return CommandType.PATRON_INFORMATION_REQUEST;
    }

    @Override
    public @Nullable String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    @NotBlank
    @Override
    public @NonNull String getPatronIdentifier() {
        return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
    }

    /**
     * The language is returned as the message holds it, with no default supplied here.
     */
    @Override
    public @NonNull Language getLanguage() {
        return message.getLanguage();
    }

    @Override
    public @Nullable String getPatronPassword() {
        return message.getPatronPassword();
    }

}
