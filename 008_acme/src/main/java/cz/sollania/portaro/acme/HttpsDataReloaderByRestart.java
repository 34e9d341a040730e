/*
 * Makes a new certificate and private key take effect by restarting the whole application through
 * ApplicationRestarter, logging first.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.shutdown.ApplicationRestarter;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class HttpsDataReloaderByRestart implements HttpsDataReloader {

    @NonNull private final ApplicationRestarter restarter;

    @Override
    public void reload() {
        log.info("Reloading certificate and private key by application restart");
        restarter.restart();
    }

}
