/*
 * Turns prefixed system properties and environment variables into custom settings. The getAll
 * method reads the department id once, and addAll strips the prefix from each matching name,
 * splits the remainder at the last separator into section and key, and adds a setting holding the
 * value as a string. Names that do not split into a non-empty section and a non-empty key are
 * skipped.
 */
package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Custom setting values given outside the database: environment variables
 * {@code <envPrefix><SECTION>__<KEY>} (e.g. PORTARO_INI__OPAC__X) and system properties
 * {@code <propertyPrefix><SECTION>.<KEY>} (e.g. ini.OPAC.X), all on the department of the
 * department id provider. System properties are listed before environment variables.
 */
@RequiredArgsConstructor
public class AllCustomSettingLoaderEnvironmentVariables implements AllValuesProvider<CustomSetting<String>> {

    public static final String ENV_SEPARATOR = "__";
    public static final String PROPERTY_SEPARATOR = ".";

    @NonNull private final ConfigurableEnvironment environment;
    @NonNull private final String environmentVariablePrefix;
    @NonNull private final String systemPropertyPrefix;
    @NonNull private final Provider<@NonNull Integer> departmentIdProvider;

    public static AllCustomSettingLoaderEnvironmentVariables ofEnvironmentVariablesAndSystemProperties(@NonNull ConfigurableEnvironment environment, @NonNull String environmentVariablePrefix, @NonNull String systemPropertyPrefix, @NonNull Provider<@NonNull Integer> departmentIdProvider) {
        return new AllCustomSettingLoaderEnvironmentVariables(environment, environmentVariablePrefix, systemPropertyPrefix, departmentIdProvider);
    }

    @Override
    public List<CustomSetting<String>> getAll() {
        // Read once so that every setting in one result carries the same department.
        Integer departmentId = departmentIdProvider.get();
        List<CustomSetting<String>> result = new ArrayList<>();
        // Properties are added first, so a findFirst lookup over the result prefers a property
        // over a variable with the same section and key.
        addAll(result, environment.getSystemProperties(), systemPropertyPrefix, PROPERTY_SEPARATOR, departmentId);
        addAll(result, environment.getSystemEnvironment(), environmentVariablePrefix, ENV_SEPARATOR, departmentId);
        return result;
    }

    private static void addAll(List<CustomSetting<String>> result, Map<String, Object> values, String prefix, String separator, Integer departmentId) {
        values.forEach((name, value) -> {
            if (!name.startsWith(prefix) || value == null) {
                return;
            }
            String rest = name.substring(prefix.length());
            int separatorIndex = rest.lastIndexOf(separator); // sections may hold dots (integ.ldap.sync), names don't
            // Skips a remainder with no separator (index -1), with an empty section (index 0), or
            // ending in the separator; for example, prefix ini. and name ini.OPAC.X give remainder
            // OPAC.X, index 4, section OPAC and key X.
            if (separatorIndex <= 0 || separatorIndex + separator.length() >= rest.length()) {
                return;
            }
            SettingTypeId typeId = new SettingTypeId(rest.substring(0, separatorIndex), rest.substring(separatorIndex + separator.length()));
            // The full source name is stored as the note, and the last id part and the uuid stay
            // null.
            result.add(new CustomSetting<>(new CustomSettingId(typeId, departmentId, null), String.valueOf(value), name, null));
        });
    }
}
