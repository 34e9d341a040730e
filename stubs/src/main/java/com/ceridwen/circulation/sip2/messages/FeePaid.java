package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FeePaid extends Message {

    private static final String[] LAYOUT = {"transactionDate:18", "feeType:2", "paymentType:2", "currencyType:3", "feeAmount:BV", "institutionId:AO", "patronIdentifier:AA", "terminalPassword:AC", "patronPassword:AD", "feeIdentifier:CG", "transactionId:BK"};

    private Date transactionDate;
    private String feeType;
    private String paymentType;
    private String currencyType;
    private String feeAmount;
    private String institutionId;
    private String patronIdentifier;
    private String terminalPassword;
    private String patronPassword;
    private String feeIdentifier;
    private String transactionId;

    @Override
    public String getCommand() {
        return "37";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
