package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CheckInResponse extends Message {

    private static final String[] LAYOUT = {"ok:1:01", "resensitize:1", "magneticMedia:1:YNU", "alert:1", "transactionDate:18", "institutionId:AO!", "itemIdentifier:AB!", "permanentLocation:AQ!", "titleIdentifier:AJ", "sortBin:CL", "patronIdentifier:AA", "mediaType:CK", "itemProperties:CH", "holdPatronId:CY", "screenMessage:AF", "printLine:AG"};

    private Boolean ok;
    private Boolean resensitize;
    private Boolean magneticMedia;
    private Boolean alert;
    private Date transactionDate;
    private String institutionId;
    private String itemIdentifier;
    private String permanentLocation;
    private String titleIdentifier;
    private String sortBin;
    private String patronIdentifier;
    private String mediaType;
    private String itemProperties;
    private String holdPatronId;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "10";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
