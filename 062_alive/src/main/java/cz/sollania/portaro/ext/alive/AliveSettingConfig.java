package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.setting.SettingLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Alive switch that the user editation reads as well (the ISIC field validation); AliveConfig
 * (the Alive client, verifier and hooks) imports it.
 */
@Configuration
@RequiredArgsConstructor
public class AliveSettingConfig {

    @NonNull private final SettingLoader settingLoader;

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> aliveVerifyEnabledProvider() {
        return settingLoader.getDepartmentedProvider(AliveSettingKeys.ALIVE_VERIFY_ENABLED);
    }
}
