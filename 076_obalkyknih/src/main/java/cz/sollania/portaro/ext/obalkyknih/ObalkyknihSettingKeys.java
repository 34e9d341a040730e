/*
 * Declares the setting keys of the obalkyknih integration. The main switch lives in section
 * "integ.obalkyknih", while the other flags and the rescan interval stay in the older "obalkyknih"
 * section.
 */
package cz.sollania.portaro.ext.obalkyknih;

import cz.sollania.portaro.setting.SettingKey;

import java.time.Duration;

import lombok.NonNull;

public class ObalkyknihSettingKeys {
    public static final String SECTION_OBALKYKNIH = "integ.obalkyknih";
    public static final String OLD_SECTION_OBALKYKNIH = "obalkyknih";

    /**
     * Zapíná Obalkyknihy. Nastavuje se v sekci integ.obalkyknih, nikoli ve staré sekci obalkyknih.
     */
    public static final SettingKey<@NonNull Boolean> OBALKYKNIH_ENABLED = new SettingKey<>(SECTION_OBALKYKNIH, "enabled");
    /**
     * Uses the same key name "enabled" as OBALKYKNIH_ENABLED but in the old section, so the two
     * are separate settings rather than aliases.
     */
    public static final SettingKey<@NonNull Boolean> OBALKYKNIH_AS_ENABLED = new SettingKey<>(OLD_SECTION_OBALKYKNIH, "enabled");
    public static final SettingKey<@NonNull Boolean> OBALKYKNIH_DOWNLOAD_TOC_SCAN = new SettingKey<>(OLD_SECTION_OBALKYKNIH, "downloadTocScan");
    public static final SettingKey<@NonNull Boolean> OBALKYKNIH_DOWNLOAD_TOC_SCAN_PREVIEW = new SettingKey<>(OLD_SECTION_OBALKYKNIH, "downloadTocScanPreview");
    public static final SettingKey<@NonNull Boolean> OBALKYKNIH_DOWNLOAD_REFERENCES_SCAN = new SettingKey<>(OLD_SECTION_OBALKYKNIH, "downloadReferencesScan");

    /**
     * Typed as Duration. ObalkyknihServiceConfig passes it to SpringDbNextObalkyknihItemSupplier.
     */
    public static final SettingKey<@NonNull Duration> OBALKYKNIH_RESCAN_INTERVAL = new SettingKey<>(OLD_SECTION_OBALKYKNIH, "rescanInterval");
}
