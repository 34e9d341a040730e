/*
 * Wraps a received SIP2 Item Status Update message as a server request with its command type. The
 * terminal password may be null and is passed through, and the item identifier goes through
 * StringUtil.requireNotBlank together with an error text used when it is blank.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.ItemStatusUpdate;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2ItemStatusUpdateServerRequest(@NonNull ItemStatusUpdate message) implements Sip2ServerRequest<ItemStatusUpdate>, TerminalPasswordedServerRequest {

    @Override
    public @NonNull CommandType type() {
        return CommandType.ITEM_STATUS_UPDATE_REQUEST;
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
