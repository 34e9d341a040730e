/*
 * Wraps a parsed SIP2 item-information message, giving the item identifier only through a blank
 * check that runs on each call.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.ItemInformation;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.Sip2Request;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record ItemInformationSip2Request(
        @NonNull ItemInformation message
) implements Sip2Request<ItemInformation>, TerminalPasswordedRequest {

    @Override
    @Nullable
    public String getTerminalPassword() {
        return message.getTerminalPassword();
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
