/*
 * Wraps a received SIP2 Item Information message as a server request with its command type. The
 * terminal password may be null and is returned as is, while the item identifier goes through
 * StringUtil.requireNotBlank together with an error text for the blank case.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.ItemInformation;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2ItemInformationServerRequest(@NonNull ItemInformation message) implements Sip2ServerRequest<ItemInformation>, TerminalPasswordedServerRequest {

    @Override
    public @NonNull CommandType type() {
        return CommandType.ITEM_INFORMATION_REQUEST;
    }

    @Override
    public @Nullable String getTerminalPassword() {
        return message.getTerminalPassword();
    }

    @NotBlank
    public @NonNull String getItemIdentifier() {
        return StringUtil.requireNotBlank(message.getItemIdentifier(), "Item identifier cannot be empty");
    }

}
