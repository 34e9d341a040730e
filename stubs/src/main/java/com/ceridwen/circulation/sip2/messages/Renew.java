package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Renew extends Message {

    private static final String[] LAYOUT = {"thirdPartyAllowed:1", "noBlock:1", "transactionDate:18", "nbDueDate:18", "institutionId:AO", "patronIdentifier:AA", "patronPassword:AD", "itemIdentifier:AB", "titleIdentifier:AJ", "terminalPassword:AC", "itemProperties:CH", "feeAcknowledged:BO"};

    private Boolean thirdPartyAllowed;
    private Boolean noBlock;
    private Date transactionDate;
    private Date nbDueDate;
    private String institutionId;
    private String patronIdentifier;
    private String patronPassword;
    private String itemIdentifier;
    private String titleIdentifier;
    private String terminalPassword;
    private String itemProperties;
    private Boolean feeAcknowledged;

    @Override
    public String getCommand() {
        return "29";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }

    public Boolean isNoBlock() {
        return noBlock;
    }
}
