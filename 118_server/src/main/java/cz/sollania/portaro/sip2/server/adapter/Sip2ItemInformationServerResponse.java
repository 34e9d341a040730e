/*
 * Builds an Item Information reply by writing into the wrapped library message. Most setters copy
 * their argument straight in, appendItemProperties merges new text with what is already there, and
 * setDueDate turns an Instant into text with the formatter given at construction. The message is
 * changed in place and is the same object getMessage returns, so the order of calls matters only
 * where two calls touch the same field.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.ItemInformationResponse;
import com.ceridwen.circulation.sip2.types.enumerations.CirculationStatus;
import com.ceridwen.circulation.sip2.types.enumerations.FeeType;
import com.ceridwen.circulation.sip2.types.enumerations.SecurityMarker;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class Sip2ItemInformationServerResponse implements Sip2ServerResponse<ItemInformationResponse> {

    @Getter
    @NonNull
    ItemInformationResponse message;
    /**
     * The formatter needs a zone if its pattern uses date or time fields, since an Instant alone
     * has none and formatting would otherwise throw.
     */
    @NonNull
    DateTimeFormatter dueDateFormatter;

    @Override
    public void setScreenMessage(final @NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    public void setTitleIdentifier(final String titleIdentifier) {
        message.setTitleIdentifier(titleIdentifier);
    }

    public void setSecurityMarker(final SecurityMarker securityMarker) {
        message.setSecurityMarker(securityMarker);
    }

    public void setPrintLine(final String printLine) {
        message.setPrintLine(printLine);
    }

    public void setPermanentLocation(final String permanentLocation) {
        message.setPermanentLocation(permanentLocation);
    }

    public void setOwner(final String owner) {
        message.setOwner(owner);
    }

    public void setItemProperties(final String itemProperties) {
        message.setItemProperties(itemProperties);
    }

    /**
     * The existing properties are passed before the new text, so repeated calls keep their call
     * order in the joined result.
     */
    public void appendItemProperties(final String itemProperties, final String delimiter) {
        message.setItemProperties(StringUtil.joinSkippingBlanksAndNulls(delimiter, message.getItemProperties(), itemProperties));
    }

    public void setItemIdentifier(final String itemIdentifier) {
        message.setItemIdentifier(itemIdentifier);
    }

    public void setFeeType(final FeeType feeType) {
        message.setFeeType(feeType);
    }

    /**
     * A null dueDate makes DateTimeFormatter.format throw, so callers must skip this call when
     * there is no due date.
     */
    public void setDueDate(final Instant dueDate) {
        final String dueDateString = dueDateFormatter.format(dueDate);
        message.setDueDate(dueDateString);
    }

    public void setCirculationStatus(final CirculationStatus circulationStatus) {
        message.setCirculationStatus(circulationStatus);
    }

}
