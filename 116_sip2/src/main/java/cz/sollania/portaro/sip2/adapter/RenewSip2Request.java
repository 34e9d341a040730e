/*
 * Wraps an incoming library Renew message. The terminal password is returned as is and may be
 * null. The patron and item identifiers each go through StringUtil.requireNotBlank on every call,
 * with a message naming the missing field.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.Renew;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.Sip2Request;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record RenewSip2Request(@NonNull Renew message) implements Sip2Request<Renew>, TerminalPasswordedRequest {

    @Override
    public @Nullable String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    public @NonNull @NotBlank String getPatronIdentifier() {
        return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
    }

    public @NonNull @NotBlank String getItemIdentifier() {
        return StringUtil.requireNotBlank(message.getItemIdentifier(), "Item identifier cannot be empty");
    }

}
