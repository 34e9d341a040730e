/*
 * Routes each incoming SIP2 server request to the one handler registered for its exact runtime
 * class. Callers build the dispatcher by chaining the typed registration methods such as status,
 * checkin and checkout. Each of these stores its handler in a single class-keyed map through the
 * private add method and returns the same instance. The handle method then looks up the request's
 * class in that map and passes the request and response on unchanged. Nothing is chained or falls
 * back, so a request type with no registered handler fails with an exception.
 */
package cz.sollania.portaro.sip2.server;

import cz.sollania.portaro.sip2.server.adapter.Sip2CheckinServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckinServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckoutServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckoutServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2EndPatronSessionServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2EndPatronSessionServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemInformationServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemInformationServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronInformationServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronInformationServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronStatusServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronStatusServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewAllServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewAllServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerResponse;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Mediates requests to the associated callback functions. No chaining, mapping is done only for one type of request to one callback.
 */
@Slf4j
public class DispatchingSip2Handler implements Sip2Handler<Sip2ServerRequest<?>, Sip2ServerResponse<?>> {
  /**
   * Keyed by the concrete request class. Each value's request type matches its key because add
   * binds both to the same REQ, and that is what lets the unchecked cast in getHandler hold.
   */
  @NonNull
  private final Map<Class<? extends Sip2ServerRequest<?>>, Sip2Handler<? extends Sip2ServerRequest<?>, ? extends Sip2ServerResponse<?>>> map;

  /**
   * Static factory equivalent to the constructor, so registrations can chain straight off it, e.g.
   * DispatchingSip2Handler.create().status(h1).checkin(h2).
   */
  public static DispatchingSip2Handler create() {
    return new DispatchingSip2Handler();
  }

  public DispatchingSip2Handler() {
    this.map = new HashMap<>();
  }

  /**
   * Map.put overwrites, so registering a second handler for the same class replaces the first;
   * each request type keeps only one handler. Returning this is what lets the public registration
   * methods chain.
   */
  private <REQ extends Sip2ServerRequest<?>> DispatchingSip2Handler add(
    @NonNull Class<REQ> type, @NonNull Sip2Handler<REQ, ? extends Sip2ServerResponse<?>> handler
  ) {
    map.put(type, handler);
    return this;
  }

  /**
   * Each typed registration method binds one request class to a handler whose generics force the
   * matching request and response pair; the same pattern repeats in every method below.
   */
  public DispatchingSip2Handler status(@NonNull Sip2Handler<Sip2StatusServerRequest, Sip2StatusServerResponse> handler) {
    return add(Sip2StatusServerRequest.class, handler);
  }

  public DispatchingSip2Handler checkin(@NonNull Sip2Handler<Sip2CheckinServerRequest, Sip2CheckinServerResponse> handler) {
    return add(Sip2CheckinServerRequest.class, handler);
  }

  public DispatchingSip2Handler checkout(@NonNull Sip2Handler<Sip2CheckoutServerRequest, Sip2CheckoutServerResponse> handler) {
    return add(Sip2CheckoutServerRequest.class, handler);
  }

  public DispatchingSip2Handler endPatronSession(@NonNull Sip2Handler<Sip2EndPatronSessionServerRequest, Sip2EndPatronSessionServerResponse> handler) {
    return add(Sip2EndPatronSessionServerRequest.class, handler);
  }

  public DispatchingSip2Handler itemInformation(@NonNull Sip2Handler<Sip2ItemInformationServerRequest, Sip2ItemInformationServerResponse> handler) {
    return add(Sip2ItemInformationServerRequest.class, handler);
  }

  public DispatchingSip2Handler patronInformation(@NonNull Sip2Handler<Sip2PatronInformationServerRequest, Sip2PatronInformationServerResponse> handler) {
    return add(Sip2PatronInformationServerRequest.class, handler);
  }

  public DispatchingSip2Handler patronStatus(@NonNull Sip2Handler<Sip2PatronStatusServerRequest, Sip2PatronStatusServerResponse> handler) {
    return add(Sip2PatronStatusServerRequest.class, handler);
  }

  public DispatchingSip2Handler renew(@NonNull Sip2Handler<Sip2RenewServerRequest, Sip2RenewServerResponse> handler) {
    return add(Sip2RenewServerRequest.class, handler);
  }

  public DispatchingSip2Handler renewAll(@NonNull Sip2Handler<Sip2RenewAllServerRequest, Sip2RenewAllServerResponse> handler) {
    return add(Sip2RenewAllServerRequest.class, handler);
  }

  /* Sip2Handler ************************************************************************************************/

  @Override
  public void handle(@NonNull Sip2ServerRequest<?> request, @NonNull Sip2ServerResponse<?> response) {
    // The caller creates the response, and the chosen handler fills it in place; nothing is
    // returned.
    Sip2Handler<Sip2ServerRequest<?>, Sip2ServerResponse<?>> handler = getHandler(request);
    handler.handle(request, response);
  }

  @NonNull
  private Sip2Handler<Sip2ServerRequest<?>, Sip2ServerResponse<?>> getHandler(@NonNull Sip2ServerRequest<?> request) {
    // The lookup uses the exact runtime class, so a subclass of a registered request type finds no
    // entry. The cast widens the stored handler so it accepts the general request type, which
    // matches because add filed each handler under its own request class.
    var handler = (Sip2Handler<Sip2ServerRequest<?>, Sip2ServerResponse<?>>) map.get(request.getClass());
    if (handler == null) {
      // Unregistered types end here, for example a block-patron request when only checkin was
      // added, since no registration method exists for it. The error text names the command type
      // returned by request.type().
      throw new UnsupportedOperationException("%s operation is not supported on the SIP2 server".formatted(request.type().getName()));
    }

    return handler;
  }
}
