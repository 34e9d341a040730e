/*
 * Wraps an outgoing SIP2 message that handlers fill in; getMessage exposes the underlying library
 * message.
 */
package cz.sollania.portaro.sip2.server;

import lombok.NonNull;

public interface Sip2ServerResponse<NATIVE> {
  void setScreenMessage(@NonNull String screenMessage);

  @NonNull
  NATIVE getMessage();
}
