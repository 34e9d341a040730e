/*
 * Wraps an incoming library RenewAll message. It returns the terminal password for the
 * TerminalPasswordedRequest contract, and passes the patron identifier through
 * StringUtil.requireNotBlank, with the message "Patron identifier cannot be empty", each time it
 * is read.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.RenewAll;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.Sip2Request;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record RenewAllSip2Request(@NonNull RenewAll message) implements Sip2Request<RenewAll>, TerminalPasswordedRequest {

    @Override
    public @Nullable String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    public @NonNull @NotBlank String getPatronIdentifier() {
        return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
    }

}
