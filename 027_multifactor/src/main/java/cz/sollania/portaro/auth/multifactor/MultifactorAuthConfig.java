/*
 * Wires the feature as lazy Spring beans. The controller gets a ConditionalResolver gated by the
 * SECOND_FACTOR_ENABLED department setting, and that resolver wraps the shared composite bean.
 */
package cz.sollania.portaro.auth.multifactor;

import cz.sollania.portaro.setting.SettingLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@RequiredArgsConstructor
@Lazy
public class MultifactorAuthConfig {

    @NonNull
    private final SettingLoader settingLoader;

    @Bean
    public MultifactorAuthApiController multifactorAuthApiController() {
        return new MultifactorAuthApiController(authenticationUpgradeDialogResolver());
    }

    @Bean
    public AuthenticationUpgradeDialogResolver authenticationUpgradeDialogResolver() {
        // When the department flag is off, the request fails at this outer gate and the composite
        // is never consulted.
        return new ConditionalResolver(settingLoader.getDepartmentedProvider(MultifactorAuthSettingKeys.SECOND_FACTOR_ENABLED),
                compositeAuthenticationUpgradeDialogResolver());
    }

    @Bean
    public CompositeAuthenticationUpgradeDialogResolver compositeAuthenticationUpgradeDialogResolver() {
        // Starts with no entries, so an enabled department still ends in
        // FeatureNotEnabledException until register is called.
        return new CompositeAuthenticationUpgradeDialogResolver();
    }

}
