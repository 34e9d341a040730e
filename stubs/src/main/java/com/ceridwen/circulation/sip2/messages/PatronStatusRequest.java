package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.types.enumerations.Language;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PatronStatusRequest extends Message {

    private static final String[] LAYOUT = {"language:3", "transactionDate:18", "institutionId:AO", "patronIdentifier:AA", "terminalPassword:AC", "patronPassword:AD"};

    private Language language;
    private Date transactionDate;
    private String institutionId;
    private String patronIdentifier;
    private String terminalPassword;
    private String patronPassword;

    @Override
    public String getCommand() {
        return "23";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
