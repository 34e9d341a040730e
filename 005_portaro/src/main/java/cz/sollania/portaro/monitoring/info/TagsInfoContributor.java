/*
 * Publishes short environment tags under the "tags" key of the actuator info endpoint. The
 * operating system and Java version come from Commons Lang SystemUtils. The system version,
 * licence version, testing flag and database product name come from injected suppliers.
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
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SystemUtils;
import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

@Slf4j
@RequiredArgsConstructor
public class TagsInfoContributor implements InfoContributor {

    @NonNull private final Provider<BusinessVersion> currentVersionProvider;
    @NonNull private final Supplier<Licence> licenceProvider;
    @NonNull private final Supplier<String> databaseProductNameProvider;


    @Override
    public void contribute(Info.Builder builder) {
        Map<String, Object> info = new HashMap<>();
        info.put("os", SystemUtils.OS_NAME);
        info.put("java", SystemUtils.JAVA_VERSION);
        // Each supplier-backed tag has its own try block. A failure is logged as a warning, only
        // that tag is missing, and the other tags and the map are still published.
        try {
            info.put("system-version", currentVersionProvider.get().getValue());
        } catch (Exception e) {
            log.warn("Cannot resolve licence version", e);
        }
        try {
            Licence licence = licenceProvider.get();
            info.put("licence-version", licence.licenceVersion().getValue());
        } catch (Exception e) {
            log.warn("Cannot resolve licence version", e);
        }
        try {
            // The licence is requested again here rather than reused, so this tag does not depend
            // on the previous block succeeding. The flag is stored as the string "true" or
            // "false".
            Licence licence = licenceProvider.get();
            info.put("testing", licence.testing() ? "true" : "false");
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
