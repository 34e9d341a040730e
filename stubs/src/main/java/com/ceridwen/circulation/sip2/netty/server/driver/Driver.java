package com.ceridwen.circulation.sip2.netty.server.driver;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.messages.ACSStatus;
import com.ceridwen.circulation.sip2.messages.SCStatus;

/**
 * Answers the messages of one SIP2 connection; it implements the operation interfaces of the
 * messages it supports.
 */
public interface Driver {

    ACSStatus status(SCStatus message);

}
