/*
 * Serves /api/info, a status snapshot of the running server for users allowed the UTIL_SHOW action
 * in the current department. Each request loads the appserver properties and the licence, with
 * either one left null if loading fails. It flattens department server URLs into string keys and
 * wraps everything in PortaroState. Most of PortaroState's values are not captured at construction
 * but computed by its getters when the object is serialized, so uptime, memory and OS data reflect
 * that moment. The response is also subject to the Jackson filter named on PortaroState.
 */
package cz.sollania.portaro.util.server.info;

import com.fasterxml.jackson.annotation.JsonFilter;

import cz.sollania.portaro.appserver.properties.AppserverProperties;
import cz.sollania.portaro.appserver.properties.AppserverPropertiesLoader;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.licence.LicenceResponse;
import cz.sollania.portaro.licence.portaro.PortaroVersion;
import cz.sollania.portaro.platform.PlatformUtils;
import cz.sollania.portaro.record.file.cover.CoverSearchManager;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.AbstractMap;
import java.util.Date;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SystemUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/info")
@ResponseBody
@RequiredArgsConstructor
@Slf4j
public class ServerInfoApiController extends GenericApiController {

    /**
     * Reference point that getRunningDays measures uptime from.
     */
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
     * Department-to-URL pairs, exposed through getServerUrls with keys rewritten as id-name
     * strings.
     */
    @NonNull
    private final Map<Department, String> serverUrls;

    @RequestMapping
    public PortaroState getState(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {

        // Checked before any data is gathered, so an unauthorized caller triggers no loading.
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);

        // Stays null when loading fails with DataAccessException; the appserver getters of
        // PortaroState then return null.
        AppserverProperties appserverProperties = null;
        try {
            appserverProperties = appserverPropertiesLoader.get();
        } catch (DataAccessException e) {
            // appserver info is optional
        }
        Licence licence = null;
        try {
            // Any exception from the supplier is logged as a warning and leaves licence null
            // rather than failing the whole request.
            licence = licenceProvider.get();
        } catch (Exception e) {
            log.warn("Cannot get licence", e);
        }
        // A possibly null licence is handed with the mapper to ObjectUtil.elvis instead of being
        // mapped directly.
        return new PortaroState(startTime, appserverProperties, databaseProperties, coverSearchManager, portaroVersion, ObjectUtil.elvis(licence, LicenceResponse::map), getServerUrls());
    }

    /**
     * Keys join department id and name with a dash, e.g. id 3 named Library gives "3-Library".
     * Collectors.toMap throws on duplicate keys and on null values, so two departments with equal
     * id and name, or a null URL, make the request fail.
     */
    private Map<String, String> getServerUrls() {
        return serverUrls.entrySet().stream()
                .map(entry -> new AbstractMap.SimpleEntry<>("%s-%s".formatted(entry.getKey().getId(), entry.getKey().getName()), entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Holds the sources; the public getters derive the reported values from them or from the
     * runtime when called.
     */
    @RequiredArgsConstructor
    @FieldDefaults(level = AccessLevel.PRIVATE)
    @Slf4j
    @JsonFilter("jsonOnlyForRoleFilter")
    private static class PortaroState {

        @Getter
        @NonNull
        private final Date startTime;

        /**
         * Null when the appserver properties could not be loaded.
         */
        private final AppserverProperties appserverProperties;

        private final DatabaseProperties databaseProperties;

        private final CoverSearchManager coverSearchManager;

        private final PortaroVersion portaroVersion;

        @Getter
        private final LicenceResponse licence;

        @Getter
        private final Map<String, String> serverUrls;

        /**
         * Uptime in fractional days from the elapsed milliseconds, e.g. 36 hours = 129,600,000 ms
         * / 86,400,000 = 1.5.
         */
        public double getRunningDays() {
            long runningMiliseconds = new Date().getTime() - startTime.getTime();
            return runningMiliseconds / (1000.0 * 60 * 60 * 24);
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

        /**
         * Heap currently allocated minus its free part; the two runtime reads are separate calls,
         * so the value is approximate.
         */
        public long getUsedMemory() {
            return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        }

        /**
         * availableProcessors returns an int, widened to long here.
         */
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
