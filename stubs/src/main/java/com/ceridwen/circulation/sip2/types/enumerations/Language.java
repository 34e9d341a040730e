package com.ceridwen.circulation.sip2.types.enumerations;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The three-digit SIP2 language code; any code read from a message is kept as it came.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor(staticName = "of")
public final class Language implements Coded {

    public static final Language UNKNOWN = Language.of("000");

    private final String code;

    @Override
    public String toString() {
        return code;
    }

}
