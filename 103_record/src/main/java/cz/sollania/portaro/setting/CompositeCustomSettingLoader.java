package cz.sollania.portaro.setting;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Custom setting values of all loaders, in the order of the loaders; of values with the same id,
 * the one of the earlier loader wins (so environment values given first override stored ones).
 */
public class CompositeCustomSettingLoader implements AllBySectionsLoader<CustomSetting<String>> {

    @NonNull private final List<AllBySectionsLoader<CustomSetting<String>>> loaders;

    @SafeVarargs
    public CompositeCustomSettingLoader(@NonNull AllBySectionsLoader<CustomSetting<String>>... loaders) {
        this.loaders = List.of(loaders);
    }

    @Override
    public List<CustomSetting<String>> getAllBySections(@NonNull List<String> sections) {
        return loaders.stream()
                .flatMap(loader -> loader.getAllBySections(sections).stream())
                .toList();
    }
}
