/*
 * Defines the setting key that holds the synchronization cron expression, under section "integ".
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class SynchronizerSettingKeys {

    public static final String SECTION_INTEG = "integ";

    public static final SettingKey<@NonNull String> SYNCHRONIZATION_CRON = new SettingKey<>(SECTION_INTEG, "synchronizationCron");
}
