/*
 * Reports server state at /api/info. getState loads the appserver properties and the licence,
 * leaving either null when loading fails, and bundles them with the injected start time, database
 * properties, cover search manager and version into a PortaroState. That object's getters are read
 * during JSON serialization, so memory, running time, OS and Java values are computed at response
 * time rather than stored. The class carries the "jsonOnlyForRoleFilter" JSON filter id, so which
 * properties appear depends on how that filter is configured.
 */
package cz.sollania.portaro.view.web.rest;

import com.fasterxml.jackson.annotation.JsonFilter;

import cz.sollania.portaro.appserver.properties.AppserverProperties;
import cz.sollania.portaro.appserver.properties.AppserverPropertiesLoader;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.platform.PlatformUtils;
import cz.sollania.portaro.core.application.PortaroVersion;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.record.file.cover.CoverSearchManager;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.web.GenericApiController;

import java.util.Date;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SystemUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/info")
@ResponseBody
@RequiredArgsConstructor
@Slf4j
public class ServerInfoApiController extends GenericApiController {

    @NonNull
    private final Date startTime;

    @NonNull
    private final AppserverPropertiesLoader appserverPropertiesLoader;

    @NonNull
    private final CoverSearchManager coverSearchManager;

    @NonNull
    private final PortaroVersion portaroVersion;

    @NonNull
    private final Supplier<@NonNull Licence> licenceProvider;

    @NonNull
    private final DatabaseProperties databaseProperties;

    /**
     * No HTTP method is set, so the mapping accepts any method.
     */
    @RequestMapping
    public PortaroState getState() {
        AppserverProperties appserverProperties = null;
        // Only DataAccessException is swallowed; the appserver getters then return null, and any
        // other exception still fails the request.
        try {
            appserverProperties = appserverPropertiesLoader.get();
        } catch (DataAccessException ex) {
            // ok, leave null value
        }
        Licence licence = null;
        // Any exception from the licence supplier is logged as a warning, and licence is then
        // serialized as null.
        try {
            licence = licenceProvider.get();
        } catch (Exception e) {
            log.warn("Cannot get licence", e);
            // ok, just continue
        }
        return new PortaroState(startTime, appserverProperties, databaseProperties, coverSearchManager, portaroVersion, licence);
    }

    @JsonFilter("jsonOnlyForRoleFilter")
    @RequiredArgsConstructor
    private static class PortaroState {

        @NonNull
        @Getter
        private final Date startTime;

        /**
         * May be null when the loader failed, so getAppserverUrl and getAppserverVersion guard
         * against it.
         */
        private final AppserverProperties appserverProperties;

        private final DatabaseProperties databaseProperties;

        private final CoverSearchManager coverSearchManager;

        private final PortaroVersion portaroVersion;

        @Getter
        private final Licence licence;

        public double getRunningDays() {
            // Measured against the current time at each call. For example, 36 hours since start
            // gives 129600000 ms, and dividing by 86400000 gives 1.5.
            final long runningMiliseconds = (new Date()).getTime() - startTime.getTime();
            // The double divisor keeps fractional days instead of truncating to whole days.
            return runningMiliseconds / 86400000d; // days
        }

        public String getVersion() {
            return portaroVersion.getHumanReadableString();
        }

        public String getVersionDetail() {
            return portaroVersion.getHumanReadableDetailString();
        }

        public Object[][] getCoverSearchState() {
            return coverSearchManager.getStavVyhledavaniObalek();
        }

        public long getMaxMemory() {
            return Runtime.getRuntime().maxMemory();
        }

        public long getTotalMemory() {
            return Runtime.getRuntime().totalMemory();
        }

        public long getUsedMemory() {
            // Heap currently in use is total minus free; maxMemory is the ceiling the heap may
            // grow to.
            return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        }

        public long getProcesorsCount() {
            return Runtime.getRuntime().availableProcessors();
        }

        public String getOperatingSystem() {
            return SystemUtils.OS_NAME;
        }

        public String getOperatingSystemArchitecture() {
            return SystemUtils.OS_ARCH;
        }

        public String getOperatingSystemVersion() {
            return SystemUtils.OS_VERSION;
        }

        public String getOperatingSystemUsername() {
            return SystemUtils.USER_NAME;
        }

        public String getJavaHome() {
            return SystemUtils.JAVA_HOME;
        }

        public String getJavaVersion() {
            return SystemUtils.JAVA_VERSION;
        }

        public int getProcessId() {
            return PlatformUtils.getPID();
        }

        /**
         * Returns null rather than failing when the appserver properties could not be loaded.
         */
        public String getAppserverUrl() {
            return appserverProperties == null ? null : appserverProperties.url();
        }

        public String getAppserverVersion() {
            return appserverProperties == null ? null : appserverProperties.version();
        }

        public String getDatabaseDriverClassName() {
            return databaseProperties.getDriverClassName();
        }

        public String getDatabaseUrl() {
            return databaseProperties.getUrl();
        }

    }

}
