/*
 * Names the settings of the Bakalari integration: whether it is switched on, where its API is and
 * how to log in, and how synchronized users are mapped. The synchronization configuration reads
 * each of these per department through the setting loader.
 */
package cz.sollania.portaro.ext.bakalari;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class BakalariSettingKeys {

    /**
     * Section for the on/off switch and the API connection keys; the user-mapping keys sit under
     * the user subsection below.
     */
    public static final String SECTION_INTEG_BAKALARI = "integ.bakalari";
    public static final String SECTION_INTEG_BAKALARI_USER = "integ.bakalari.user";

    public static final SettingKey<@NonNull Boolean> BAKALARI_ENABLED = new SettingKey<>(SECTION_INTEG_BAKALARI,"enabled");
    public static final SettingKey<String> BAKALARI_API_URL = new SettingKey<>(SECTION_INTEG_BAKALARI,"apiUrl");

    public static final SettingKey<String> BAKALARI_API_USER = new SettingKey<>(SECTION_INTEG_BAKALARI,"apiUsername");
    public static final SettingKey<String> BAKALARI_API_PASSWORD = new SettingKey<>(SECTION_INTEG_BAKALARI,"apiPassword");

    public static final SettingKey<@NullableNotBlank String> BAKALARI_CTX_PREFIX = new SettingKey<>(SECTION_INTEG_BAKALARI_USER,"bakalariCtxPrefix");

    public static final SettingKey<String> BAKALARI_STUDENT_READER_CATEGORY = new SettingKey<>(SECTION_INTEG_BAKALARI_USER,"studentReaderCategory");

    public static final SettingKey<String> BAKALARI_TEACHER_READER_CATEGORY = new SettingKey<>(SECTION_INTEG_BAKALARI_USER,"teacherReaderCategory");

    /**
     * Unlike the string keys, the configuration passes this flag's provider to the user loader
     * without wrapping it in throwingWhenNull.
     */
    public static final SettingKey<@NonNull Boolean> BAKALARI_SYNC_BY_FULLNAME_ENABLED = new SettingKey<>(SECTION_INTEG_BAKALARI_USER,"forcedSynchronizationByFullName");
}
