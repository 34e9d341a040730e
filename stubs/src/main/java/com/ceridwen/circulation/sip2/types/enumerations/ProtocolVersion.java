package com.ceridwen.circulation.sip2.types.enumerations;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum ProtocolVersion implements Coded {
    VERSION_1_00("1.00"),
    VERSION_2_00("2.00");

    private final String code;

}
