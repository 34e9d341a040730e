/*
 * Holds the setting keys for the SOL integration, grouped into a connection section and a
 * user-mapping section.
 */
package cz.sollania.portaro.ext.sol;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class SolSettingKeys {

    public static final String SECTION_INTEG_SOL = "integ.sol";
    public static final String SECTION_INTEG_SOL_USER = "integ.sol.user";

    public static final SettingKey<@NonNull Boolean> SOL_ENABLED =
            new SettingKey<>(SECTION_INTEG_SOL, "enabled");

    public static final SettingKey<String> SOL_API_URL =
            new SettingKey<>(SECTION_INTEG_SOL, "apiUrl");

    public static final SettingKey<String> SOL_API_USER =
            new SettingKey<>(SECTION_INTEG_SOL, "apiUsername");

    public static final SettingKey<String> SOL_API_PASSWORD =
            new SettingKey<>(SECTION_INTEG_SOL, "apiPassword");

    public static final SettingKey<String> SOL_STUDENT_READER_CATEGORY =
            new SettingKey<>(SECTION_INTEG_SOL_USER, "studentReaderCategory");

    public static final SettingKey<String> SOL_TEACHER_READER_CATEGORY =
            new SettingKey<>(SECTION_INTEG_SOL_USER, "teacherReaderCategory");

    /**
     * The stored key name is syncByFirstAndSecondNameEnabled, which differs from the constant's
     * name, so configuration must use the stored one.
     */
    public static final SettingKey<@NonNull Boolean> SOL_NAME_SYNCHRONIZATION_ENABLED =
            new SettingKey<>(SECTION_INTEG_SOL_USER, "syncByFirstAndSecondNameEnabled");


}
