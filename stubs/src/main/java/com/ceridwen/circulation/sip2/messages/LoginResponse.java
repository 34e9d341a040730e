package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LoginResponse extends Message {

    private static final String[] LAYOUT = {"ok:1:01"};

    private Boolean ok;

    @Override
    public String getCommand() {
        return "94";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
