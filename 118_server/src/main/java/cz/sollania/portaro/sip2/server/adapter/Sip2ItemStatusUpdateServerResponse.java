/*
 * Wraps the library's Item Status Update response so the server can fill its screen message,
 * title, print line, item properties and item identifier. Each setter writes directly into the
 * wrapped message, which getMessage returns as the same object.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.ItemStatusUpdateResponse;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class Sip2ItemStatusUpdateServerResponse implements Sip2ServerResponse<ItemStatusUpdateResponse> {

    @Getter
    @NonNull
    ItemStatusUpdateResponse message;

    @Override
    public void setScreenMessage(final @NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    public void setTitleIdentifier(final String titleIdentifier) {
        message.setTitleIdentifier(titleIdentifier);
    }

    public void setPrintLine(final String printLine) {
        message.setPrintLine(printLine);
    }

    /**
     * Replaces any earlier properties outright; unlike the item information reply, there is no
     * append variant here.
     */
    public void setItemProperties(final String itemProperties) {
        message.setItemProperties(itemProperties);
    }

    public void setItemIdentifier(final String itemIdentifier) {
        message.setItemIdentifier(itemIdentifier);
    }

}
