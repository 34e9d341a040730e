package com.ceridwen.circulation.sip2.types.flagfields;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SupportedMessages extends AbstractFlagField {

    private static final String[] NAMES = {"patronStatusRequest", "checkOut", "checkIn", "blockPatron", "scAcsStatus", "requestScAcsResend", "login", "patronInformation", "endPatronSession", "feePaid", "itemInformation", "itemStatusUpdate", "patronEnable", "hold", "renew", "renewAll"};

    private boolean patronStatusRequest;
    private boolean checkOut;
    private boolean checkIn;
    private boolean blockPatron;
    private boolean scAcsStatus;
    private boolean requestScAcsResend;
    private boolean login;
    private boolean patronInformation;
    private boolean endPatronSession;
    private boolean feePaid;
    private boolean itemInformation;
    private boolean itemStatusUpdate;
    private boolean patronEnable;
    private boolean hold;
    private boolean renew;
    private boolean renewAll;

    @Override
    protected String[] names() {
        return NAMES;
    }

    @Override
    protected char setChar() {
        return 'Y';
    }

    @Override
    protected char unsetChar() {
        return 'N';
    }

}
