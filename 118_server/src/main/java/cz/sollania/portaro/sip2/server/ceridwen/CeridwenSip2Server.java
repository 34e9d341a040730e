package cz.sollania.portaro.sip2.server.ceridwen;

import com.ceridwen.circulation.sip2.netty.server.SIPDaemon;
import com.ceridwen.circulation.sip2.netty.server.driver.DriverFactory;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.logging.TraceIdRepository;
import cz.sollania.portaro.sip2.server.Sip2Server;
import cz.sollania.portaro.sip2.server.Sip2ServerSettings;

import jakarta.annotation.Nullable;

import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Runs the ceridwen SIP2 daemon and restarts it only when the provided settings differ from those
 * it was last configured with.
 */
@Slf4j
@RequiredArgsConstructor
public class CeridwenSip2Server implements Sip2Server {
    @NonNull
    private final DriverFactory driverFactory;

    @NonNull
    private final Provider<@NonNull Sip2ServerSettings> settingsProvider;

    @NonNull
    private final TraceIdRepository traceIdRepository;

    @Nullable
    private SIPDaemon server;

    /**
     * Poslední verze nastavení, se kterou je daemon nakonfigurován.
     * Pokud je tato proměnná {@code null}, nebyl server ještě nikdy nikonfigurován.
     * V opačném případě se jedná o poslední kompletní nastavení, kterým byl daemon nastaven.
     * Pokud je `enabled` v {@link #currentServerSettings} false, značí to, že server je nastaven jako vypnutý.
     */
    @Nullable
    private Sip2ServerSettings currentServerSettings;

    public static CeridwenSip2Server ofStaticSettings(@NonNull DriverFactory driverFactory, @NonNull Integer port, @NonNull TraceIdRepository traceIdRepository) {
        return new CeridwenSip2Server(driverFactory, StaticProvider.of(new Sip2ServerSettings(true, port)), traceIdRepository);
    }

    /**
     * Synchronized so that concurrent calls cannot start two daemons or record settings twice.
     */
    @Override
    public synchronized void configureAndRun() {
        if (!settingsChanged()) {
            return;
        }

        // The old daemon is stopped before any new one is created, so a port change never leaves
        // two listeners running.
        if (server != null) {
            stop();
        }

        // Disabled settings are still recorded, so later calls with the same settings return early
        // instead of stopping the server again.
        if (!settingsProvider.get().enabled()) {
            setCurrentSettings();
            return;
        }

        /*
            Znakovou sadu knihovny ceridwen určuje systémová property, nastavujeme ji na UTF-8.

            Lze nastavit i při spuštění Javy:
            -Dcom.ceridwen.circulation.sip2.charset=utf-8
             */
        System.setProperty("com.ceridwen.circulation.sip2.charset", StandardCharsets.UTF_8.name());

        server = new SIPDaemon(
                "verbis-sip2-server",
                "0.0.0.0",
                settingsProvider.get().port(),
                driverFactory,
                true,
                traceIdRepository
                );
        // Settings are recorded only after a successful start; on failure they stay as before, so
        // the next call tries again.
        try {
            server.start();
            setCurrentSettings();
        } catch (Exception e) {
            log.error("SIP2 server cannot be started", e);
        }
    }

    @Override
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Treats never-configured as changed, so the first call always applies the settings.
     */
    private boolean settingsChanged() {
        return currentServerSettings == null || !currentServerSettings.equals(settingsProvider.get());
    }

    private void setCurrentSettings() {
        currentServerSettings = settingsProvider.get();
    }
}
