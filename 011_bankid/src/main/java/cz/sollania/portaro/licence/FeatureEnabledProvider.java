package cz.sollania.portaro.licence;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Tells on each call whether the given licensed feature is enabled.
 */
@RequiredArgsConstructor
public class FeatureEnabledProvider implements Provider<@NonNull Boolean> {

    @NonNull private final FeatureManager featureManager;
    @NonNull private final String feature;

    @Override
    public @NonNull Boolean get() {
        return featureManager.isEnabled(feature);
    }
}
