/*
 * Marks requests that may carry a terminal password, which can be null.
 */
package cz.sollania.portaro.sip2.server.adapter;

import jakarta.annotation.Nullable;

public interface TerminalPasswordedServerRequest {
    @Nullable
    String getTerminalPassword();
}
