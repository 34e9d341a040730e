package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SCStatus extends Message {

    private static final String[] LAYOUT = {"statusCode:1", "maxPrintWidth:3", "protocolVersion:4"};

    private String statusCode;
    private Integer maxPrintWidth;
    private String protocolVersion;

    @Override
    public String getCommand() {
        return "99";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
