/*
 * Spring configuration that builds the FeatureManager bean from two injected providers, one for
 * the licence and one for its business version. Lombok generates a constructor over both final
 * fields, so Spring supplies them through constructor injection.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.licence.BusinessVersion;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.licence.Licence;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class FeatureConfig {

    @NonNull Provider<@NonNull Licence> licenceProvider;
    @NonNull Provider<@NonNull BusinessVersion> licenceVersionProvider;

    @Bean
    public FeatureManager featureManager() {

        // The version provider goes first, then the licence provider.
        return new FeatureManager(licenceVersionProvider, licenceProvider);
    }
}
