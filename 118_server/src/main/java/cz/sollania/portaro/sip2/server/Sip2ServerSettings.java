/*
 * Holds whether the SIP2 server is enabled and which port it uses; the port must not be null.
 */
package cz.sollania.portaro.sip2.server;

import lombok.NonNull;

public record Sip2ServerSettings(boolean enabled, @NonNull Integer port) {

  @Override
  @NonNull
  public Integer port() {
    return port;
  }
}
