package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.types.enumerations.CirculationStatus;
import com.ceridwen.circulation.sip2.types.enumerations.FeeType;
import com.ceridwen.circulation.sip2.types.enumerations.SecurityMarker;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ItemInformationResponse extends Message {

    /**
     * Only encoding works for this message in this stub: Message.decode accepts request commands
     * only, and readValue has no case for CirculationStatus, SecurityMarker or FeeType, unlike the
     * library, which also parses responses.
     */
    private static final String[] LAYOUT = {"circulationStatus:2", "securityMarker:2", "feeType:2", "transactionDate:18", "holdQueueLength:CF", "dueDate:AH", "recallDate:CJ", "holdPickupDate:CM", "itemIdentifier:AB!", "titleIdentifier:AJ!", "owner:BG", "currencyType:BH", "feeAmount:BV", "mediaType:CK", "permanentLocation:AQ", "currentLocation:AP", "itemProperties:CH", "screenMessage:AF", "printLine:AG"};

    private CirculationStatus circulationStatus;
    private SecurityMarker securityMarker;
    private FeeType feeType;
    private Date transactionDate;
    private Integer holdQueueLength;
    private String dueDate;
    private String recallDate;
    private String holdPickupDate;
    private String itemIdentifier;
    private String titleIdentifier;
    private String owner;
    private String currencyType;
    private String feeAmount;
    private String mediaType;
    private String permanentLocation;
    private String currentLocation;
    private String itemProperties;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "18";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
