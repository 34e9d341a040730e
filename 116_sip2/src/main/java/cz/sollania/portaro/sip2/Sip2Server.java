/*
 * Starts, restarts or stops a SIP2 listener on all interfaces according to settings read from a
 * provider. configureAndRun compares the provider's current settings with the last applied ones
 * and returns at once when they are equal. Otherwise it stops any running daemon and, if enabled,
 * starts a new one on the configured port.
 */
package cz.sollania.portaro.sip2;

import com.ceridwen.circulation.sip2.netty.server.SIPDaemon;
import com.ceridwen.circulation.sip2.netty.server.driver.DriverFactory;

import cz.sollania.portaro.commons.object.Provider;

import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
@Slf4j
public class Sip2Server {

    private static final String LISTEN_ALL_IP = "0.0.0.0";

    @NonNull
    private final DriverFactory driverFactory;
    @NonNull
    private final Provider<@NonNull Sip2ServerSettings> settingsProvider;

    @Nullable
    private SIPDaemon server;
    @Nullable
    private Sip2ServerSettings currentServerSettings;
    
    public synchronized void configureAndRun() {
        if (!settingsChanged()) {
            return;
        }
        if (server != null) {
            stop();
        }
        if (!settingsProvider.get().isEnabled()) {
            // When disabled, the settings are still recorded so that repeated calls with the same
            // settings return early.
            setCurrentSettings();
            return;
        }
        System.setProperty("com.ceridwen.circulation.sip2.charset", StandardCharsets.UTF_8.name());
        
        server = new SIPDaemon("verbis-sip2-server", LISTEN_ALL_IP, settingsProvider.get().getPort(), driverFactory, true);
        try {
            server.start();
            // Settings are recorded only after a successful start, so a failed start is retried on
            // the next call even with unchanged settings.
            setCurrentSettings();
        } catch (Exception e) {
            log.error("SIP2 server cannot be started", e);
        }
    }
    
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }
    
    private boolean settingsChanged() {
        return currentServerSettings == null || !currentServerSettings.equals(settingsProvider.get());
    }
    
    private void setCurrentSettings() {
        currentServerSettings = settingsProvider.get();
    }

}
