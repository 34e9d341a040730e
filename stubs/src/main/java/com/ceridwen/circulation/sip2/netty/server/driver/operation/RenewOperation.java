package com.ceridwen.circulation.sip2.netty.server.driver.operation;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.messages.Renew;
import com.ceridwen.circulation.sip2.messages.RenewResponse;

public interface RenewOperation {

    RenewResponse renew(Renew message);

}
