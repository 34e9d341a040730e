/*
 * Callback contract: a handler reads the request and writes its results into the response object
 * it is given.
 */
package cz.sollania.portaro.sip2.server;

import lombok.NonNull;

public interface Sip2Handler<REQ extends Sip2ServerRequest<?>, RES extends Sip2ServerResponse<?>> {
  void handle(@NonNull REQ request, @NonNull RES response);
}
