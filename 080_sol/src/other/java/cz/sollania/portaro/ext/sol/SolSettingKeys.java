/*
 * Declares the typed setting keys the SOL integration reads. Connection and on/off keys sit in
 * section integ.sol, while user-mapping keys (reader categories and name matching) sit in its
 * sub-section integ.sol.user. Each key pairs a section with a name and types its value: Boolean
 * keys are marked non-null, and String keys may be null but not blank.
 */
package cz.sollania.portaro.ext.sol;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class SolSettingKeys {

    public static final String SECTION_INTEG_SOL = "integ.sol";
    /**
     * Built from the parent section, so the user keys resolve under integ.sol.user, and renaming
     * SECTION_INTEG_SOL moves both sections together.
     */
    public static final String SECTION_INTEG_SOL_USER = SECTION_INTEG_SOL + ".user";

    /**
     * SOL enabled
     */
    public static final SettingKey<@NonNull Boolean> SOL_ENABLED = new SettingKey<>(SECTION_INTEG_SOL, "enabled");

    /**
     * SOL URL
     */
    public static final SettingKey<@NullableNotBlank String> SOL_API_URL = new SettingKey<>(SECTION_INTEG_SOL, "apiUrl");

    /**
     * SOL username
     */
    public static final SettingKey<@NullableNotBlank String> SOL_API_USER = new SettingKey<>(SECTION_INTEG_SOL, "apiUsername");

    /**
     * SOL password
     */
    public static final SettingKey<@NullableNotBlank String> SOL_API_PASSWORD = new SettingKey<>(SECTION_INTEG_SOL, "apiPassword");

    /**
     * Čtenářská kategorie pro studenty
     */
    public static final SettingKey<@NullableNotBlank String> SOL_STUDENT_READER_CATEGORY = new SettingKey<>(SECTION_INTEG_SOL_USER, "studentReaderCategory");

    /**
     * Čtenářská kategorie pro učitele
     */
    public static final SettingKey<@NullableNotBlank String> SOL_TEACHER_READER_CATEGORY = new SettingKey<>(SECTION_INTEG_SOL_USER, "teacherReaderCategory");

    /**
     * Párování uživatelů SOL také podle jména a příjmení
     */
    public static final SettingKey<@NonNull Boolean> SOL_NAME_SYNCHRONIZATION_ENABLED = new SettingKey<>(SECTION_INTEG_SOL_USER, "syncByFirstAndSecondNameEnabled");


}
