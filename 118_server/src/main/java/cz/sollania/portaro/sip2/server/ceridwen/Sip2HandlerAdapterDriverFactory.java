package cz.sollania.portaro.sip2.server.ceridwen;

import com.ceridwen.circulation.sip2.netty.server.driver.Driver;
import com.ceridwen.circulation.sip2.netty.server.driver.DriverFactory;

import cz.sollania.portaro.sip2.server.ExceptionCatchingSip2Handler;
import cz.sollania.portaro.sip2.server.Sip2Handler;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;
import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Driver factory for the ceridwen SIP2 server; every driver it creates shares the same handler and
 * due-date formatter.
 */
@AllArgsConstructor
public class Sip2HandlerAdapterDriverFactory implements DriverFactory {
    
    @NonNull
    private Sip2Handler<Sip2ServerRequest<?>, Sip2ServerResponse<?>> sip2Handler;
    
    @NonNull
    private final DateTimeFormatter sip2DueDateFormatter;

    /**
     * Creates a new {@link Sip2HandlerAdapterDriverFactory} instance that uses
     * the given {@link Sip2Handler} to handle the SIP requests and formats due
     * dates as "dd.MM.yyyy" in the Europe/Prague time zone.
     *
     * @param sip2Handler the {@link Sip2Handler} to handle the SIP requests
     * @return a new {@link Sip2HandlerAdapterDriverFactory} instance
     */
    public static Sip2HandlerAdapterDriverFactory ofPragueTimeZoneFormatter(@NonNull Sip2Handler<Sip2ServerRequest<?>, Sip2ServerResponse<?>> sip2Handler) {
        return new Sip2HandlerAdapterDriverFactory(sip2Handler, DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(ZoneId.of("Europe/Prague")));
    }

    public Sip2HandlerAdapterDriverFactory withExceptionCatching() {
        // Mutates this factory in place rather than returning a copy, so drivers created
        // afterwards get the wrapped handler. Calling it twice wraps the handler twice.
        this.sip2Handler = new ExceptionCatchingSip2Handler<>(this.sip2Handler);
        return this;
    }

    @Override
    public Driver getDriver() {
        // A new driver per call; the handler and formatter are read at call time, so
        // withExceptionCatching must run before drivers are requested.
        return new Sip2HandlerAdapterDispatchingDriver(sip2Handler, sip2DueDateFormatter);
    }
    
}
