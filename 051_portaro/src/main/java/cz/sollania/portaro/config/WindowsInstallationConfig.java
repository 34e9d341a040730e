/*
 * On Windows hosts, applies filesystem resource updates shortly after startup and reports the
 * outcome through a settable health indicator. The scheduled method reads the installed version
 * from bin/version.json under the key "portaro_2_0". It fetches updates over HTTP with the
 * injected client and licence version, and hands both to an updater that applies them. Other
 * platforms skip updating and are marked healthy. Any exception marks the indicator down and is
 * rethrown.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.io.HttpFileTransferer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.licence.BusinessVersion;
import cz.sollania.portaro.monitoring.health.StaticSettableHealthIndicator;
import cz.sollania.portaro.resourcesupdate.JsonFileCurrentVersionSettableProvider;
import cz.sollania.portaro.resourcesupdate.Portaro20FilesystemUpdatesProvider;
import cz.sollania.portaro.resourcesupdate.ResourcesUpdaterImpl;

import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SystemUtils;
import org.apache.hc.client5.http.classic.HttpClient;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.FileSystemResource;
import org.springframework.scheduling.annotation.Scheduled;

@SuppressWarnings("WeakerAccess")
@Configuration
@Slf4j
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class WindowsInstallationConfig {

    @NonNull StaticSettableHealthIndicator filesystemStructureHealthIndicator;

    @NonNull HttpClient fileDataHttpClient;

    @NonNull Provider<@NonNull BusinessVersion> licenceVersionProvider;

    /**
     * The first run comes 10 seconds after scheduling starts, and the next waits 99,999,999
     * seconds (about 1,157 days), so it effectively runs once per application lifetime.
     */
    @Scheduled(initialDelay = 10, fixedDelay = 99999999, timeUnit = TimeUnit.SECONDS)
    @SuppressWarnings("unused")
    public void updateWindowsFilesystemResources(){
        try {
            // Updates for Windows installation
            if (SystemUtils.IS_OS_WINDOWS) {
                JsonFileCurrentVersionSettableProvider versionRepository = new JsonFileCurrentVersionSettableProvider(
                        new FileSystemResource("bin/version.json"),
                        "portaro_2_0"
                );
                Portaro20FilesystemUpdatesProvider portaro20Updates = new Portaro20FilesystemUpdatesProvider(
                        new HttpFileTransferer(fileDataHttpClient),
                        licenceVersionProvider
                );
                ResourcesUpdaterImpl updater20 = new ResourcesUpdaterImpl(
                        versionRepository,
                        portaro20Updates,
                        true
                );
                updater20.update();
            }

            // This is also reached on non-Windows hosts, which then report healthy without any
            // update.
            filesystemStructureHealthIndicator.setUp();
        } catch (Exception e){
            filesystemStructureHealthIndicator.setDown(e);
            // Rethrowing after marking the indicator down lets the scheduler's error handling see
            // the failure too.
            throw e;
        }
    }    
    
}
