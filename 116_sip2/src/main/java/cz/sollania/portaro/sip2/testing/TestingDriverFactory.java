/*
 * Supplies drivers for the SIP2 test server. Each call creates a new TestingDriver from the same
 * Instant fixed at construction, so all drivers from one factory share one frozen current date.
 */
package cz.sollania.portaro.sip2.testing;

import com.ceridwen.circulation.sip2.netty.server.driver.Driver;
import com.ceridwen.circulation.sip2.netty.server.driver.DriverFactory;

import java.beans.ConstructorProperties;
import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor=@__(@ConstructorProperties({"currentDate"})))
public class TestingDriverFactory implements DriverFactory {

    /** Aktuální datum. */
    @NonNull
    private final Instant currentDate;

    @Override
    public Driver getDriver() {
        return new TestingDriver(currentDate);
    }
}
