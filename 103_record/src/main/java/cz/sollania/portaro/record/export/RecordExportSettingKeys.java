/*
 * Declares Boolean setting keys in one section that control parts of record export: field 910
 * handling, attachments and media viewer links in MARC export, and CPK export with its exemplars.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

/**
 * Setting keys of record export (section "record.export").
 */
public class RecordExportSettingKeys {

    /**
     * Each key pairs this section with its own name, so changing the section moves every key.
     */
    public static final String SECTION_RECORD_EXPORT = "record.export";

    /**
     * Removing existing 910 fields and adding 910 fields are separate keys, so either can be
     * enabled without the other.
     */
    public static final SettingKey<@NonNull Boolean> FIELD_910_IN_MARC_EXPORT_EXISTING_REMOVING_ENABLED = new SettingKey<>(SECTION_RECORD_EXPORT, "field910ExistingRemovingEnabled");
    public static final SettingKey<@NonNull Boolean> FIELD_910_IN_MARC_EXPORT_ADDING_ENABLED = new SettingKey<>(SECTION_RECORD_EXPORT, "field910AddingEnabled");
    public static final SettingKey<@NonNull Boolean> CPK_EXPORT_ENABLED = new SettingKey<>(SECTION_RECORD_EXPORT, "cpkExportEnabled");
    public static final SettingKey<@NonNull Boolean> CPK_EXPORT_EXEMPLARS_ENABLED = new SettingKey<>(SECTION_RECORD_EXPORT, "cpkExportExemplarsEnabled");
    public static final SettingKey<@NonNull Boolean> ATTACHMENTS_IN_MARC_EXPORT_ENABLED = new SettingKey<>(SECTION_RECORD_EXPORT, "attachmentsInMarcExportEnabled");
    public static final SettingKey<@NonNull Boolean> MEDIA_VIEWER_LINK_IN_MARC_EXPORT_ENABLED = new SettingKey<>(SECTION_RECORD_EXPORT, "mediaViewerLinkInMarcExportEnabled");
}
