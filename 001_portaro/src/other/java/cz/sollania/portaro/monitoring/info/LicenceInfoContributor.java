/*
 * Adds a "licence" section to the actuator info with the version, limits, maintenance expiry and
 * enabled modules of the current licence.
 */
package cz.sollania.portaro.monitoring.info;

import cz.sollania.portaro.licence.Licence;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

@RequiredArgsConstructor
public class LicenceInfoContributor implements InfoContributor {

    private static final Logger log = LoggerFactory.getLogger(LicenceInfoContributor.class);

    private final @NonNull Supplier<@NonNull Licence> licenceProvider;

    @Override
    public void contribute(Info.Builder builder) {
        Map<String, Object> info = new HashMap<>();
        // One try wraps every entry, so a failure stops filling at that point. The section is
        // still written with whatever entries were put before the failure, possibly none.
        try {
            Licence licence = licenceProvider.get();
            info.put("version", licence.getLicenceVersion());
            info.put("editorLimit", licence.getEditorLimit());
            info.put("documentLimit", licence.getDocumentLimit());
            // The expiry date is stored as ISO yyyy-MM-dd text from LocalDate.toString, or null
            // when the licence has none.
            info.put("maintenanceExpirationDate", Optional.ofNullable(licence.getMaintenanceExpirationDate()).map(LocalDate::toString).orElse(null));
            info.put("modules", licence.getEnabledModules());
        } catch (Exception e) {
            log.error("Cannot resolve system version", e);
        }
        builder.withDetail("licence", info);
    }

}
