/*
 * Builds a SIP2 item-information reply by writing into one wrapped ItemInformationResponse through
 * these setters, and the message is later read back with the generated getMessage. Circulation
 * status, fee type and security marker arrive as the library's enumerations and pass through
 * untouched. Title, location, owner and properties are plain strings. Only the due date is
 * converted, from an Instant to text.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.ItemInformationResponse;
import com.ceridwen.circulation.sip2.types.enumerations.CirculationStatus;
import com.ceridwen.circulation.sip2.types.enumerations.FeeType;
import com.ceridwen.circulation.sip2.types.enumerations.SecurityMarker;

import cz.sollania.portaro.sip2.Sip2Constants;
import cz.sollania.portaro.sip2.Sip2Response;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ItemInformationSip2Response implements Sip2Response<ItemInformationResponse> {

    /**
     * Final and null-checked by the Lombok constructor, so every setter targets the same message.
     */
    @NonNull
    private final ItemInformationResponse message;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    public void setTitleIdentifier(String titleIdentifier) {
        message.setTitleIdentifier(titleIdentifier);
    }

    public void setSecurityMarker(SecurityMarker securityMarker) {
        message.setSecurityMarker(securityMarker);
    }

    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

    public void setPermanentLocation(String permanentLocation) {
        message.setPermanentLocation(permanentLocation);
    }

    public void setOwner(String owner) {
        message.setOwner(owner);
    }

    public void setItemProperties(String itemProperties) {
        message.setItemProperties(itemProperties);
    }

    public void setItemIdentifier(String itemIdentifier) {
        message.setItemIdentifier(itemIdentifier);
    }

    public void setFeeType(FeeType feeType) {
        message.setFeeType(feeType);
    }

    public void setDueDate(Instant dueDate) {
        // Uses the same Sip2Constants.LOCAL_DATE_FORMATTER as CheckOutSip2Response, so due dates
        // have the same form in both replies; the message holds the formatted string, not the
        // Instant.
        final String dueDateString = Sip2Constants.LOCAL_DATE_FORMATTER.format(dueDate);
        message.setDueDate(dueDateString);
    }

    public void setCirculationStatus(CirculationStatus circulationStatus) {
        message.setCirculationStatus(circulationStatus);
    }

}
