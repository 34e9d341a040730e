package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Hold extends Message {

    private static final String[] LAYOUT = {"holdMode:1", "transactionDate:18", "expirationDate:BW", "pickupLocation:BS", "holdType:BY", "institutionId:AO", "patronIdentifier:AA", "patronPassword:AD", "itemIdentifier:AB", "titleIdentifier:AJ", "terminalPassword:AC", "feeAcknowledged:BO"};

    private String holdMode;
    private Date transactionDate;
    private String expirationDate;
    private String pickupLocation;
    private String holdType;
    private String institutionId;
    private String patronIdentifier;
    private String patronPassword;
    private String itemIdentifier;
    private String titleIdentifier;
    private String terminalPassword;
    private Boolean feeAcknowledged;

    @Override
    public String getCommand() {
        return "15";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
