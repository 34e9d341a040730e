/*
 * Wraps a library RenewAllResponse and, besides forwarding plain fields, builds the screen message
 * from three pieces it keeps itself: the text, the renewed items and the unrenewed items. Whenever
 * any of the three changes, the whole screen message is rebuilt from all of them, so these setters
 * can be called in any order. The renewed and unrenewed counts are set separately and are not
 * derived from the lists.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.RenewAllResponse;

import cz.sollania.portaro.sip2.Sip2Constants;
import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adapter, který na pozadí používá existující implementaci jadra SIP2, čímž je zajištěna korektní serializace.
 */
@RequiredArgsConstructor
public class Sip2RenewAllServerResponse implements Sip2ServerResponse<RenewAllResponse> {

    @Getter
    @NonNull
    private final RenewAllResponse message;

    /**
     * Start empty so that setting only one piece still builds a complete screen message; until one
     * of the three setters runs, the library message's screen message is left untouched.
     */
    private String screenMessage = "";
    private List<String> renewedItems = List.of();
    private List<String> unrenewedItems = List.of();

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        this.screenMessage = screenMessage;
        setScreenMessage(this.screenMessage, renewedItems, unrenewedItems);
    }

    public void setOk(Boolean ok) {
        message.setOk(ok);
    }

    public void setRenewedCount(Integer renewedCount) {
        message.setRenewedCount(renewedCount);
    }

    public void setUnrenewedCount(Integer unrenewedCount) {
        message.setUnrenewedCount(unrenewedCount);
    }

    public void setInstitutionId(String institutionId) {
        message.setInstitutionId(institutionId);
    }

    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

    public void setRenewedItems(List<String> renewedItems) {
        this.renewedItems = renewedItems;
        setScreenMessage(this.screenMessage, this.renewedItems, unrenewedItems);
    }

    public void setUnrenewedItems(List<String> unrenewedItems) {
        this.unrenewedItems = unrenewedItems;
        setScreenMessage(this.screenMessage, renewedItems, this.unrenewedItems);
    }

    private void setScreenMessage(@NonNull String screenMessage, List<String> renewedItems, List<String> unrenewedItems) {
        message.setScreenMessage(createScreenMessageWithItems(screenMessage, renewedItems, unrenewedItems));
    }

    private String createScreenMessageWithItems(String screenMessage, List<String> renewedItems, List<String> unrenewedItems) {
        // Example, writing the delimiter as D: text "Done", renewed [A, B] and no unrenewed items
        // give "Done|" then "BMA", D, "BMB", D, then one more D for the empty unrenewed list.
        return screenMessage
                + "|"
                + joinItems("BM", renewedItems)
                + joinItems("BN", unrenewedItems);
    }

    /**
     * Each item gets the field code as prefix and a delimiter after it; an empty list yields the
     * delimiter alone, and a null list throws NullPointerException at stream().
     */
    private String joinItems(String fieldCode, List<String> items) {
        return items
                .stream()
                .map(s -> fieldCode + s)
                .collect(Collectors.joining(Sip2Constants.CommandCharacters.DELIM_STRING))
                + Sip2Constants.CommandCharacters.DELIM_STRING;
    }

}
