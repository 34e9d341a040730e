package cz.sollania.portaro.licence;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Tells whether a licensed feature (module) is enabled: only a module of the licence is. Without a
 * valid licence (the licence cannot be resolved) no feature is enabled.
 */
@Slf4j
@RequiredArgsConstructor
public class FeatureManager {

    @NonNull private final Provider<@NonNull BusinessVersion> licenceVersionProvider;
    @NonNull private final Provider<@NonNull Licence> licenceProvider;

    public boolean isEnabled(@NonNull String feature) {
        Licence licence;
        try {
            licence = licenceProvider.get();
        } catch (RuntimeException e) {
            log.debug("Feature {} disabled, licence cannot be resolved: {}", feature, e.getMessage());
            return false;
        }
        return licence.streamEnabledModules().anyMatch(module -> module.getName().equals(feature));
    }
}
