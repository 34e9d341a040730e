package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RenewResponse extends Message {

    private static final String[] LAYOUT = {"ok:1:01", "renewalOk:1", "magneticMedia:1:YNU", "desensitize:1:YNU", "transactionDate:18", "institutionId:AO!", "patronIdentifier:AA!", "itemIdentifier:AB!", "titleIdentifier:AJ!", "dueDate:AH!", "feeType:BT", "securityInhibit:CI", "currencyType:BH", "feeAmount:BV", "mediaType:CK", "itemProperties:CH", "transactionId:BK", "screenMessage:AF", "printLine:AG"};

    private Boolean ok;
    private Boolean renewalOk;
    private Boolean magneticMedia;
    private Boolean desensitize;
    private Date transactionDate;
    private String institutionId;
    private String patronIdentifier;
    private String itemIdentifier;
    private String titleIdentifier;
    private String dueDate;
    private String feeType;
    private Boolean securityInhibit;
    private String currencyType;
    private String feeAmount;
    private String mediaType;
    private String itemProperties;
    private String transactionId;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "30";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
