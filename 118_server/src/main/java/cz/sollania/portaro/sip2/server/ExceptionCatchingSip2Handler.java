package cz.sollania.portaro.sip2.server;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Catches any exception thrown by the delegate, logs it and writes its message to the response.
 */
@Slf4j
@RequiredArgsConstructor
public class ExceptionCatchingSip2Handler<REQ extends Sip2ServerRequest<?>, RES extends Sip2ServerResponse<?>> implements Sip2Handler<REQ, RES> {
  @NonNull
  private final Sip2Handler<REQ, RES> delegate;

  /* Sip2Handler ************************************************************************************************/

  @Override
  public void handle(@NonNull REQ request, @NonNull RES response) {
    // Every Exception is caught, including the UnsupportedOperationException from dispatch, so the
    // client still gets a response.
    try {
      delegate.handle(request, response);
    } catch (Exception e) {
      log.error("General error while SIP2 {} handling", request.type(), e);
      // The exception text becomes the screen message; a null message would break the @NonNull
      // contract of setScreenMessage.
      response.setScreenMessage(e.getMessage());
    }
  }
}
