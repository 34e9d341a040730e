package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class HoldResponse extends Message {

    private static final String[] LAYOUT = {"ok:1:01", "available:1", "transactionDate:18", "expirationDate:BW", "queuePosition:BR", "pickupLocation:BS", "institutionId:AO!", "patronIdentifier:AA!", "itemIdentifier:AB", "titleIdentifier:AJ", "screenMessage:AF", "printLine:AG"};

    private Boolean ok;
    private Boolean available;
    private Date transactionDate;
    private String expirationDate;
    private Integer queuePosition;
    private String pickupLocation;
    private String institutionId;
    private String patronIdentifier;
    private String itemIdentifier;
    private String titleIdentifier;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "16";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
