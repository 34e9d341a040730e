package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.types.enumerations.Language;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PatronInformation extends Message {

    private static final String[] LAYOUT = {"language:3", "transactionDate:18", "summary:10", "institutionId:AO", "patronIdentifier:AA", "terminalPassword:AC", "patronPassword:AD", "startItem:BP", "endItem:BQ"};

    private Language language;
    private Date transactionDate;
    private String summary;
    private String institutionId;
    private String patronIdentifier;
    private String terminalPassword;
    private String patronPassword;
    private Integer startItem;
    private Integer endItem;

    @Override
    public String getCommand() {
        return "63";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
