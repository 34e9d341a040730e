package cz.sollania.portaro.licence;

import java.time.LocalDate;
import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * What a licence key grants: the version, the url the installation runs on, limits (null = no
 * limit), the end of maintenance and the enabled modules.
 */
public record Licence(@NonNull BusinessVersion licenceVersion,
                      @NonNull String rootUrl,
                      boolean localhostAllowed,
                      boolean testing,
                      @Nullable Integer editorLimit,
                      @Nullable Integer documentLimit,
                      @Nullable LocalDate maintenanceExpirationDate,
                      @NonNull Set<Module> enabledModules) {

    public Stream<Module> streamEnabledModules() {
        return enabledModules.stream();
    }
}
