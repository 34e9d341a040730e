package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CheckOut extends Message {

    private static final String[] LAYOUT = {"scRenewalPolicy:1", "noBlock:1", "transactionDate:18", "nbDueDate:18", "institutionId:AO", "patronIdentifier:AA", "itemIdentifier:AB", "terminalPassword:AC", "itemProperties:CH", "patronPassword:AD", "feeAcknowledged:BO", "cancel:BI", "errorIgnorance:FV"};

    private Boolean scRenewalPolicy;
    private Boolean noBlock;
    private Date transactionDate;
    private Date nbDueDate;
    private String institutionId;
    private String patronIdentifier;
    private String itemIdentifier;
    private String terminalPassword;
    private String itemProperties;
    private String patronPassword;
    private Boolean feeAcknowledged;
    private Boolean cancel;
    private Boolean errorIgnorance;

    @Override
    public String getCommand() {
        return "11";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }

    public Boolean isNoBlock() {
        return noBlock;
    }
}
