/*
 * Declares the setting keys of the Edupage integration in two sections: connection settings under
 * integ.edupage and user-import settings under integ.edupage.user. Each key pairs a section with a
 * name, and its type annotation records whether the value may be null or must be non-blank.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class EdupageSettingKeys {

    private final static String SECTION_INTEG_EDUPAGE = "integ.edupage";
    private final static String SECTION_INTEG_EDUPAGE_USER = "integ.edupage.user";

    /**
     * The synchronizer only visits departments whose value for this key matches true.
     */
    public static final SettingKey<@NonNull Boolean> EDUPAGE_ENABLED = new SettingKey<>(SECTION_INTEG_EDUPAGE, "enabled");
    /**
     * The URL and key are read per department by the dynamic client, and a missing value throws.
     */
    public static final SettingKey<@NullableNotBlank String> EDUPAGE_API_URL = new SettingKey<>(SECTION_INTEG_EDUPAGE, "apiUrl");
    public static final SettingKey<@NullableNotBlank String> EDUPAGE_API_KEY = new SettingKey<>(SECTION_INTEG_EDUPAGE, "apiKey");

    /**
     * These three keys reach EdupageUserLoader through providers that throw when a department has
     * no value.
     */
    public static final SettingKey<@NullableNotBlank String> EDUPAGE_CTX_PREFIX = new SettingKey<>(SECTION_INTEG_EDUPAGE_USER, "edupageCtxPrefix");
    public static final SettingKey<@NullableNotBlank String> EDUPAGE_STUDENT_READER_CATEGORY = new SettingKey<>(SECTION_INTEG_EDUPAGE_USER, "studentReaderCategory");
    public static final SettingKey<@NullableNotBlank String> EDUPAGE_TEACHER_READER_CATEGORY = new SettingKey<>(SECTION_INTEG_EDUPAGE_USER, "teacherReaderCategory");
    /**
     * This provider is passed without throwingWhenNull, unlike the three keys above.
     */
    public static final SettingKey<@NonNull Boolean> EDUPAGE_DEDUPLICATION_BY_BAKALARI_ID_ENABLED = new SettingKey<>(SECTION_INTEG_EDUPAGE_USER, "deduplicationByBakalariIdEnabled");

}
