package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RenewAllResponse extends Message {

    private static final String[] LAYOUT = {"ok:1:01", "renewedCount:4", "unrenewedCount:4", "transactionDate:18", "institutionId:AO!", "renewedItems:BM", "unrenewedItems:BN", "screenMessage:AF", "printLine:AG"};

    private Boolean ok;
    private Integer renewedCount;
    private Integer unrenewedCount;
    private Date transactionDate;
    private String institutionId;
    private String[] renewedItems;
    private String[] unrenewedItems;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "66";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
