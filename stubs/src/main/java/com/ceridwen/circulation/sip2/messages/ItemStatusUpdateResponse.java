package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ItemStatusUpdateResponse extends Message {

    private static final String[] LAYOUT = {"itemPropertiesOk:1:01", "transactionDate:18", "itemIdentifier:AB!", "titleIdentifier:AJ", "itemProperties:CH", "screenMessage:AF", "printLine:AG"};

    private Boolean itemPropertiesOk;
    private Date transactionDate;
    private String itemIdentifier;
    private String titleIdentifier;
    private String itemProperties;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "20";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
