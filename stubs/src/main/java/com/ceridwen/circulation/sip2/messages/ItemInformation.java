package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ItemInformation extends Message {

    private static final String[] LAYOUT = {"transactionDate:18", "institutionId:AO", "itemIdentifier:AB", "terminalPassword:AC"};

    private Date transactionDate;
    private String institutionId;
    private String itemIdentifier;
    private String terminalPassword;

    @Override
    public String getCommand() {
        return "17";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
