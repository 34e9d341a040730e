/*
 * Holds the setting key in the import section under which the batch importer's last path is read
 * and saved, as an optional non-blank string.
 */
package cz.sollania.portaro.batchimport;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

public class BatchImportSettingKeys {
    public static final String SECTION_IMPORT = "import";

    public static final SettingKey<@NullableNotBlank String> BATCH_IMPORT_LAST_PATH = new SettingKey<>(SECTION_IMPORT, "batchImportLastPath");
}
