package cz.sollania.portaro.sip2.server;

import cz.sollania.portaro.sip2.CommandType;

import lombok.NonNull;

/**
 * NATIVE is the type of the wrapped library message.
 */
public interface Sip2ServerRequest<NATIVE> {
  @NonNull
  CommandType type();

  /**
   * @return the original SIP2 message wrapped
   */
  @NonNull
  NATIVE message();
}
