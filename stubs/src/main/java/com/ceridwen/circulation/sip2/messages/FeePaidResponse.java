package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FeePaidResponse extends Message {

    private static final String[] LAYOUT = {"paymentAccepted:1", "transactionDate:18", "institutionId:AO!", "patronIdentifier:AA!", "transactionId:BK", "screenMessage:AF", "printLine:AG"};

    private Boolean paymentAccepted;
    private Date transactionDate;
    private String institutionId;
    private String patronIdentifier;
    private String transactionId;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "38";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
