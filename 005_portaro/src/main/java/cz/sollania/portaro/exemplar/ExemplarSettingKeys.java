/*
 * Keys of exemplar settings, each formed from a section name and a setting name and typed by the
 * value it reads.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

public class ExemplarSettingKeys {

    public static final String SECTION_OPAC_EXEMP = "OPAC_EXEMP";
    public static final String SECTION_EXEMPLAR_EXPORT = "exemplar.export";

    /**
     * The export-status key lives in OPAC_EXEMP, the other export keys in exemplar.export, and the
     * inventory key in its own section.
     */
    public static final SettingKey<@NonNull List<Integer>> EXEMPLAR_STATUSES_EXPORT = new SettingKey<>(SECTION_OPAC_EXEMP, "ExportableExemplarStatuses");
    public static final SettingKey<@NonNull String> EXPORT_EXEMPLAR_FIELD_NUMBER = new SettingKey<>(SECTION_EXEMPLAR_EXPORT, "fieldNumber");
    public static final SettingKey<@NonNull Boolean> PORTARO_GENERATED_EXPORT_EXEMPLARS = new SettingKey<>(SECTION_EXEMPLAR_EXPORT, "portaroGenerated");
    public static final SettingKey<@NonNull Boolean> INVENTORY_DISCARD_ONLY_TWICE_NOT_FOUND = new SettingKey<>("inventory", "discardOnlyTwiceNotFound");

}
