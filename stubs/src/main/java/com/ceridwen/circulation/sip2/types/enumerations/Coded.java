package com.ceridwen.circulation.sip2.types.enumerations;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

/**
 * A value written to a SIP2 message as its fixed code.
 */
public interface Coded {

    String getCode();

}
