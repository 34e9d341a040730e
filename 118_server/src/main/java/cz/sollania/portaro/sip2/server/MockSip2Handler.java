/*
 * Test double that fills the response through a configured consumer only when a predicate accepts
 * the request. Build it with when(predicate) or whenAny(), then call then(consumer) before the
 * first handle call, because the consumer starts out null.
 */
package cz.sollania.portaro.sip2.server;

import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class MockSip2Handler<REQ extends Sip2ServerRequest<?>, RES extends Sip2ServerResponse<?>> implements Sip2Handler<REQ, RES> {
  @NonNull
  private final Predicate<Sip2ServerRequest<?>> predicate;
  private Consumer<RES> then = null;

  public static <REQ extends Sip2ServerRequest<?>, RES extends Sip2ServerResponse<?>> MockSip2Handler<REQ, RES> when(@NonNull Predicate<Sip2ServerRequest<?>> predicate) {
    return new MockSip2Handler<>(predicate);
  }

  public static <REQ extends Sip2ServerRequest<?>, RES extends Sip2ServerResponse<?>> MockSip2Handler<REQ, RES> whenAny() {
    return new MockSip2Handler<>(req -> true);
  }

  public MockSip2Handler<REQ, RES> then(@NonNull Consumer<RES> then) {
    this.then = then;
    return this;
  }

  @Override
  public void handle(@NonNull REQ request, @NonNull RES response) {
    // A request the predicate rejects leaves the response untouched.
    if (predicate.test(request)) {
      then.accept(response);
    }
  }
}
