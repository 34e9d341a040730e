/*
 * Wraps a parsed SIP2 end-patron-session message, passing the terminal password through as is and
 * returning the patron identifier only through a blank check.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.EndPatronSession;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.Sip2Request;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record EndPatronSessionSip2Request(
        @NonNull EndPatronSession message
) implements Sip2Request<EndPatronSession>, TerminalPasswordedRequest {

    @Override
    @NonNull
    public String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    @NotBlank
    @NonNull
    public String getPatronIdentifier() {
        // The check runs on each call, not when the record is built.
        return StringUtil.requireNotBlank(
                message.getPatronIdentifier(),
                "Patron identifier cannot be empty"
        );
    }

}
