/*
 * Wraps a parsed SIP2 check-out message so handlers read the terminal password as is, while the
 * patron and item identifiers each go through the same blank check with their own error text.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.CheckOut;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.Sip2Request;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record CheckOutSip2Request(
        @NonNull CheckOut message
) implements Sip2Request<CheckOut>, TerminalPasswordedRequest {

    @Override
    @NonNull
    public String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    @NotBlank
    @NonNull
    public String getPatronIdentifier() {
        // The check runs on every call rather than when the record is built, so a record with a
        // blank identifier can still be built.
        return StringUtil.requireNotBlank(
                message.getPatronIdentifier(),
                "Patron identifier cannot be empty"
        );
    }

    @NotBlank
    @NonNull
    public String getItemIdentifier() {
        return StringUtil.requireNotBlank(
                message.getItemIdentifier(),
                "Item identifier cannot be empty"
        );
    }

}
