package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RenewAll extends Message {

    private static final String[] LAYOUT = {"transactionDate:18", "institutionId:AO", "patronIdentifier:AA", "patronPassword:AD", "terminalPassword:AC", "feeAcknowledged:BO"};

    private Date transactionDate;
    private String institutionId;
    private String patronIdentifier;
    private String patronPassword;
    private String terminalPassword;
    private Boolean feeAcknowledged;

    @Override
    public String getCommand() {
        return "65";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
