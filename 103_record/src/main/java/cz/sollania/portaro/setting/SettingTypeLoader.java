package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

/**
 * Loads setting definitions (table ini_keys) with their default values as strings.
 */
public interface SettingTypeLoader extends ByIdLoadable<SettingTypeDto<String>, SettingTypeId>, AllBySectionsLoader<SettingTypeDto<String>> {
}
