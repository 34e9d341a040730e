package cz.sollania.portaro.auth.ezak;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Parsed response structure of the E-ZAK identity SOAP call: the status, the error message (when
 * the status is {@link ResponseStatus#ERROR}) or the identity (otherwise).
 */
@Value
public class Response {

  @Nullable String status;
  @Nullable String message;
  @Nullable EzakIdentity identity;

  public static Response ofError(@Nullable String status, @Nullable String message) {
    return new Response(status, message, null);
  }

  public static Response ofSuccess(@Nullable String status, EzakIdentity identity) {
    return new Response(status, null, identity);
  }
}
