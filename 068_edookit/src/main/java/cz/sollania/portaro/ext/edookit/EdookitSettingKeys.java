/*
 * Names the settings the Edookit integration reads. The integ.edookit section holds the on/off
 * switch, the API URL and the credentials. The integ.edookit.user section holds options for
 * mapping Edookit people to users.
 */
package cz.sollania.portaro.ext.edookit;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class EdookitSettingKeys {

    public static final String SECTION_INTEG_EDOOKIT = "integ.edookit";
    public static final String SECTION_INTEG_EDOOKIT_USER = "integ.edookit.user";

    /**
     * EdookitSynchronizationConfig synchronizes only the departments whose value matches true.
     */
    public static final SettingKey<@NonNull Boolean> EDOOKIT_ENABLED = new SettingKey<>(SECTION_INTEG_EDOOKIT, "enabled");
    /**
     * URL, username and password are read per department in EdookitSynchronizationConfig and
     * wrapped with throwingWhenNull before they reach the client.
     */
    public static final SettingKey<String> EDOOKIT_API_URL = new SettingKey<>(SECTION_INTEG_EDOOKIT, "apiUrl");
    public static final SettingKey<String> EDOOKIT_API_USER = new SettingKey<>(SECTION_INTEG_EDOOKIT, "apiUsername");
    public static final SettingKey<String> EDOOKIT_API_PASSWORD = new SettingKey<>(SECTION_INTEG_EDOOKIT, "apiPassword");
    /**
     * Passed to EdookitUserLoader without throwingWhenNull, unlike the category and domain keys.
     */
    public static final SettingKey<@NullableNotBlank String> EDOOKIT_CTX_PREFIX = new SettingKey<>(SECTION_INTEG_EDOOKIT_USER, "edookitCtxPrefix");

    /**
     * Student and teacher categories are both plain String keys, so EdookitUserLoader receives
     * them only by constructor position.
     */
    public static final SettingKey<String> EDOOKIT_STUDENT_READER_CATEGORY = new SettingKey<>(SECTION_INTEG_EDOOKIT_USER, "studentReaderCategory");
    public static final SettingKey<String> EDOOKIT_TEACHER_READER_CATEGORY = new SettingKey<>(SECTION_INTEG_EDOOKIT_USER, "teacherReaderCategory");
    /**
     * Read per department without throwingWhenNull, while emailDomain below is wrapped with it.
     */
    public static final SettingKey<@NonNull Boolean> EDOOKIT_EMAIL_GENERATOR_ENABLED = new SettingKey<>(SECTION_INTEG_EDOOKIT_USER, "emailGeneratorEnabled");
    public static final SettingKey<String> EDOOKIT_EMAIL_DOMAIN = new SettingKey<>(SECTION_INTEG_EDOOKIT_USER, "emailDomain");
}
