/*
 * Loads every stored custom setting of the "DEFVAL" section as a flat list. That list is the raw
 * source of the default field values.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CustomSettingLoadingAllDefaultFieldValuesLoader implements AllValuesProvider<CustomSetting<String>> {

    @NonNull
    private final CustomSettingLoader customSettingLoader;

    @Override
    public List<CustomSetting<String>> getAll() {
        // An empty list comes back as it is; nothing here adds fallbacks.
        return customSettingLoader.getAllBySection("DEFVAL");
    }

}
