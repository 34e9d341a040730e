/*
 * Wraps a parsed SIP2 check-in message so handlers read its terminal password as is and its item
 * identifier only through a blank check.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.CheckIn;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.Sip2Request;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record CheckInSip2Request(
        @NonNull CheckIn message
) implements Sip2Request<CheckIn>, TerminalPasswordedRequest {

    @Override
    @NonNull
    public String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    @NotBlank
    @NonNull
    public String getItemIdentifier() {
        // The check runs on every call rather than when the record is built, so a record with a
        // blank identifier can still be built.
        return StringUtil.requireNotBlank(
                message.getItemIdentifier(),
                "Item identifier cannot be empty"
        );
    }

}
