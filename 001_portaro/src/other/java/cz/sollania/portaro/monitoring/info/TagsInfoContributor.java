/*
 * Adds a "tags" section to the actuator info with the operating system, Java version, current and
 * licence versions, testing flag and database product name.
 */
package cz.sollania.portaro.monitoring.info;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.licence.BusinessVersion;
import cz.sollania.portaro.licence.Licence;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

@RequiredArgsConstructor
public class TagsInfoContributor implements InfoContributor {

    private static final Logger log = LoggerFactory.getLogger(TagsInfoContributor.class);

    private final @NonNull Provider<@NonNull BusinessVersion> currentVersionProvider;
    private final @NonNull Supplier<@NonNull Licence> licenceProvider;
    private final @NonNull Supplier<@NonNull String> databaseProductNameProvider;

    @Override
    public void contribute(Info.Builder builder) {
        Map<String, Object> info = new HashMap<>();

        // Read from JVM system properties through commons-lang SystemUtils and put
        // unconditionally, so these two keys are present even if null.
        info.put("os", SystemUtils.OS_NAME);
        info.put("java", SystemUtils.JAVA_VERSION);
        // Each lookup has its own try, so a failing provider only drops its own key and the rest
        // are still collected.
        try {
            info.put("system-version", currentVersionProvider.get().getValue());
        } catch (Exception e) {
            log.warn("Cannot resolve licence version", e);
        }
        try {
            info.put("licence-version", licenceProvider.get().getLicenceVersion().getValue());
        } catch (Exception e) {
            log.warn("Cannot resolve licence version", e);
        }
        try {
            // Stored as the strings "true" or "false" rather than a boolean. The licence is
            // fetched again here, separately from the version lookup above.
            info.put("testing", licenceProvider.get().isTesting() ? "true" : "false");
        } catch (Exception e) {
            log.warn("Cannot resolve testing licence", e);
        }
        try {
            info.put("database-name", databaseProductNameProvider.get());
        } catch (Exception e) {
            log.warn("Cannot resolve database product", e);
        }

        builder.withDetail("tags", info);
    }

}
