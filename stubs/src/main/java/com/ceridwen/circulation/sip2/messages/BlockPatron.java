package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BlockPatron extends Message {

    private static final String[] LAYOUT = {"cardRetained:1", "transactionDate:18", "institutionId:AO", "blockedCardMessage:AL", "patronIdentifier:AA", "terminalPassword:AC"};

    private Boolean cardRetained;
    private Date transactionDate;
    private String institutionId;
    private String blockedCardMessage;
    private String patronIdentifier;
    private String terminalPassword;

    @Override
    public String getCommand() {
        return "01";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
