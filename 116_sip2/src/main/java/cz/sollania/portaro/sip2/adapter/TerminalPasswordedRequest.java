/*
 * Lets request wrappers expose their terminal password, which may be null.
 */
package cz.sollania.portaro.sip2.adapter;

import org.springframework.lang.Nullable;

public interface TerminalPasswordedRequest {

    @Nullable
    String getTerminalPassword();

}
