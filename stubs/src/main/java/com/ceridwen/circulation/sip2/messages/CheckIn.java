package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CheckIn extends Message {

    private static final String[] LAYOUT = {"noBlock:1", "transactionDate:18", "returnDate:18", "currentLocation:AP", "institutionId:AO", "itemIdentifier:AB", "terminalPassword:AC", "itemProperties:CH", "cancel:BI"};

    private Boolean noBlock;
    private Date transactionDate;
    private Date returnDate;
    private String currentLocation;
    private String institutionId;
    private String itemIdentifier;
    private String terminalPassword;
    private String itemProperties;
    private Boolean cancel;

    @Override
    public String getCommand() {
        return "09";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }

    public Boolean isNoBlock() {
        return noBlock;
    }
}
