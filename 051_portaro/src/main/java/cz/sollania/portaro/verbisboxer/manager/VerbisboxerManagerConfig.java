/*
 * Builds the single manager client bean for departments from the "verbisboxer" settings. Each
 * setting is given as a provider rather than a value. The client asks the providers on each call,
 * so the URLs and credentials come from the department passed to that call.
 */
package cz.sollania.portaro.verbisboxer.manager;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.setting.SettingLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static cz.sollania.portaro.verbisboxer.manager.VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_CLIENT_ID;
import static cz.sollania.portaro.verbisboxer.manager.VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_CLIENT_SECRET;
import static cz.sollania.portaro.verbisboxer.manager.VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_TOKEN_URL;
import static cz.sollania.portaro.verbisboxer.manager.VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_URL;

/**
 * The client of the Verbisboxer manager, its URLs and credentials read per department from the
 * "verbisboxer" settings.
 */
@Configuration
@RequiredArgsConstructor
public class VerbisboxerManagerConfig {

    @NonNull private final SettingLoader settingLoader;

    @Bean
    public ContextualVerbisboxerManagerApiClient<Department> contextualVerbisboxerManagerApiClient() {
        // Argument order must match the client's fields: API URL, token URL, client id, secret.
        // All four are strings, so a swap compiles and goes unnoticed.
        return new ContextualVerbisboxerManagerApiClient<>(
                settingLoader.getDepartmentedProvider(VERBISBOXER_API_URL),
                settingLoader.getDepartmentedProvider(VERBISBOXER_API_TOKEN_URL),
                settingLoader.getDepartmentedProvider(VERBISBOXER_API_CLIENT_ID),
                settingLoader.getDepartmentedProvider(VERBISBOXER_API_CLIENT_SECRET)
        );
    }
}
