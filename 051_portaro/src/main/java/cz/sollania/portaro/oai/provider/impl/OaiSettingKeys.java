/*
 * Holds the typed keys of the OAI-PMH provider settings, all three under section oai.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

/**
 * Setting keys of the OAI-PMH provider (section "oai").
 */
public class OaiSettingKeys {

    public static final String SECTION_OAI = "oai";

    /**
     * Both id patterns may be null but not blank, as their annotation states, while the page size
     * is declared non-null.
     */
    public static final SettingKey<@NullableNotBlank String> DOCUMENT_ID_PATTERN = new SettingKey<>(SECTION_OAI, "documentIdPattern");
    public static final SettingKey<@NullableNotBlank String> AUTHORITY_ID_PATTERN = new SettingKey<>(SECTION_OAI, "authorityIdPattern");
    public static final SettingKey<@NonNull Integer> PAGE_SIZE = new SettingKey<>(SECTION_OAI, "pageSize");
}
