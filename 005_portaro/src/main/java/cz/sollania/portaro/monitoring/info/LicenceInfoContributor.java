/*
 * Adds the current licence's version, editor and document limits, maintenance expiry and enabled
 * modules under the "licence" key of the actuator info endpoint.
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
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

@Slf4j
@RequiredArgsConstructor
public class LicenceInfoContributor implements InfoContributor {

    @NonNull private final Supplier<Licence> licenceProvider;


    @Override
    public void contribute(Info.Builder builder) {
        Map<String, Object> info = new HashMap<>();
        // One try wraps every entry. If obtaining the licence or reading any field fails, the
        // error is logged, entries already added stay and the rest are missing. The partial or
        // empty map is still published.
        try {
            Licence licence = licenceProvider.get();
            info.put("version", licence.licenceVersion());
            info.put("editorLimit", licence.editorLimit());
            info.put("documentLimit", licence.documentLimit());
            // A missing expiration date is stored as a null entry; otherwise the entry is the
            // date's ISO text from LocalDate.toString.
            info.put("maintenanceExpirationDate", Optional.ofNullable(licence.maintenanceExpirationDate()).map(LocalDate::toString).orElse(null));
            info.put("modules", licence.streamEnabledModules().toList());
        } catch (Exception e) {
            log.error("Cannot resolve system version", e);
        }
        builder.withDetail("licence", info);
    }

}
