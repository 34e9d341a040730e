package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Login extends Message {

    private static final String[] LAYOUT = {"uidAlgorithm:1", "pwdAlgorithm:1", "loginUserId:CN", "loginPassword:CO", "locationCode:CP"};

    private String uidAlgorithm;
    private String pwdAlgorithm;
    private String loginUserId;
    private String loginPassword;
    private String locationCode;

    @Override
    public String getCommand() {
        return "93";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
