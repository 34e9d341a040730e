/*
 * Declares the setting keys of the integ.unis section: a non-null flag that switches the
 * integration on, and three nullable-but-not-blank strings for the API address, username and
 * password, which the synchronization config reads per department.
 */
package cz.sollania.portaro.ext.unis;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class UnisSettingKeys {

    public static final String SECTION_INTEG_UNIS = "integ.unis";
    public static final SettingKey<@NonNull Boolean> UNIS_ENABLED = new SettingKey<>(SECTION_INTEG_UNIS, "enabled");
    public static final SettingKey<@NullableNotBlank String> UNIS_API_URL = new SettingKey<>(SECTION_INTEG_UNIS, "apiUrl");
    public static final SettingKey<@NullableNotBlank String> UNIS_API_USER = new SettingKey<>(SECTION_INTEG_UNIS, "apiUsername");
    public static final SettingKey<@NullableNotBlank String> UNIS_API_PASSWORD = new SettingKey<>(SECTION_INTEG_UNIS, "apiPassword");

}
