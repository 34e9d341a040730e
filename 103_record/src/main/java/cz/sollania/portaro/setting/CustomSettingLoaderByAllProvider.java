package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Custom setting values of given sections, picked from all values of a provider (e.g. environment
 * variables).
 */
@RequiredArgsConstructor
public class CustomSettingLoaderByAllProvider implements AllBySectionsLoader<CustomSetting<String>> {

    @NonNull private final AllValuesProvider<CustomSetting<String>> allValuesProvider;

    @Override
    public List<CustomSetting<String>> getAllBySections(@NonNull List<String> sections) {
        return allValuesProvider.getAll().stream()
                .filter(customSetting -> sections.contains(customSetting.getId().getSection()))
                .toList();
    }
}
