package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.types.enumerations.Language;
import com.ceridwen.circulation.sip2.types.flagfields.PatronStatus;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PatronEnableResponse extends Message {

    private static final String[] LAYOUT = {"patronStatus:14", "language:3", "transactionDate:18", "institutionId:AO!", "patronIdentifier:AA!", "personalName:AE!", "validPatron:BL", "validPatronPassword:CQ", "screenMessage:AF", "printLine:AG"};

    private PatronStatus patronStatus = new PatronStatus();
    private Language language;
    private Date transactionDate;
    private String institutionId;
    private String patronIdentifier;
    private String personalName;
    private Boolean validPatron;
    private Boolean validPatronPassword;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "26";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
