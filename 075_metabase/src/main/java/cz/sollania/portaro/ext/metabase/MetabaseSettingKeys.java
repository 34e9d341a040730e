/*
 * Declares the settings under the integ.metabase section that switch the Metabase integration on
 * per department and supply its base URL and JWT signing secret.
 */
package cz.sollania.portaro.ext.metabase;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class MetabaseSettingKeys {

    public static final String SECTION_INTEG_METABASE = "integ.metabase";

    /**
     * Only the enabled flag is typed non-null; URL and secret may be absent and are guarded where
     * MetabaseConfig reads them.
     */
    public static final SettingKey<@NonNull Boolean> METABASE_ENABLED = new SettingKey<>(SECTION_INTEG_METABASE, "enabled");
    public static final SettingKey<String> METABASE_URL = new SettingKey<>(SECTION_INTEG_METABASE, "url");
    public static final SettingKey<String> METABASE_SECRET_KEY = new SettingKey<>(SECTION_INTEG_METABASE, "secretKey");

}
