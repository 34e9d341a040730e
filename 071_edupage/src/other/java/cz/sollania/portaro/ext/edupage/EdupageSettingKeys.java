/*
 * Keys for the settings the Edupage integration reads. The enable flag, API URL and API key are
 * under integ.edupage, and the user import options are under integ.edupage.user.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class EdupageSettingKeys {

    private static final String SECTION_INTEG_EDUPAGE = "integ.edupage";
    private static final String SECTION_INTEG_EDUPAGE_USER = "integ.edupage.user";

    /**
     * The configuration picks the contexts where this flag equals true as the ones to synchronize.
     */
    public static final SettingKey<@NonNull Boolean> EDUPAGE_ENABLED =
            new SettingKey<>(SECTION_INTEG_EDUPAGE, "enabled");
    /**
     * The URL and key are both wrapped with throwingWhenNull in the configuration, so an unset
     * value fails when it is looked up for a department.
     */
    public static final SettingKey<String> EDUPAGE_API_URL =
            new SettingKey<>(SECTION_INTEG_EDUPAGE, "apiUrl");
    public static final SettingKey<String> EDUPAGE_API_KEY =
            new SettingKey<>(SECTION_INTEG_EDUPAGE, "apiKey");
    /**
     * Both reader-category settings are also required: their providers throw when a department has
     * no value.
     */
    public static final SettingKey<String> EDUPAGE_STUDENT_READER_CATEGORY =
            new SettingKey<>(SECTION_INTEG_EDUPAGE_USER, "studentReaderCategory");
    public static final SettingKey<String> EDUPAGE_TEACHER_READER_CATEGORY =
            new SettingKey<>(SECTION_INTEG_EDUPAGE_USER, "teacherReaderCategory");
    public static final SettingKey<@NonNull Boolean> EDUPAGE_DEDUPLICATION_BY_BAKALARI_ID_ENABLED =
            new SettingKey<>(SECTION_INTEG_EDUPAGE_USER, "deduplicationByBakalariIdEnabled");

}
