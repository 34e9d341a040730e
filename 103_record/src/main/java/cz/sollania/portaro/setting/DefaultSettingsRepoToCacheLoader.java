package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Loads setting types (defaults) and custom values of a whole section at once and keeps them
 * until the cache is cleared. A custom value without department counts as set on the real root
 * department. A custom value of an unknown department is left out and kept as a reload exception.
 */
@Slf4j
@RequiredArgsConstructor
public class DefaultSettingsRepoToCacheLoader implements CacheCleaner {

    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final Provider<@NonNull Department> realRootDepartmentProvider;
    @NonNull private final AllBySectionsLoader<SettingTypeDto<String>> settingTypeLoader;
    @NonNull private final AllBySectionsLoader<CustomSetting<String>> customSettingLoader;

    private final Map<String, Section> sections = new ConcurrentHashMap<>();
    private final Map<String, List<IniValueLoadException>> reloadExceptions = new ConcurrentHashMap<>();

    /**
     * Type (with its default value) of the setting, null when the type is not defined.
     */
    public @Nullable SettingTypeDto<String> getType(@NonNull SettingTypeId typeId) {
        return getSection(typeId.getSection()).types().get(typeId);
    }

    /**
     * Custom values of the setting, in the order of the custom setting loader (the first of the
     * same department and fond wins).
     */
    public List<CustomSetting<String>> getCustoms(@NonNull SettingTypeId typeId) {
        return getSection(typeId.getSection()).customs().getOrDefault(typeId, List.of());
    }

    public List<IniValueLoadException> getLastReloadExceptions() {
        return reloadExceptions.values().stream().flatMap(List::stream).toList();
    }

    @Override
    public void clearCache() {
        sections.clear();
    }

    private Section getSection(String section) {
        return sections.computeIfAbsent(section, this::load);
    }

    private Section load(String section) {
        Map<SettingTypeId, SettingTypeDto<String>> types = settingTypeLoader.getAllBySections(List.of(section)).stream()
                .collect(Collectors.toMap(SettingTypeDto::getId, type -> type, (a, b) -> a));
        List<IniValueLoadException> exceptions = new ArrayList<>();
        Map<SettingTypeId, List<CustomSetting<String>>> customs = new ConcurrentHashMap<>();
        for (CustomSetting<String> custom : customSettingLoader.getAllBySections(List.of(section))) {
            CustomSettingId id = custom.getId();
            Integer departmentId = id.getDepartmentId() == null ? realRootDepartmentProvider.get().getId() : id.getDepartmentId();
            try {
                departmentLoader.getById(departmentId);
            } catch (RuntimeException e) {
                exceptions.add(new IniValueLoadException(id.getTypeId(), departmentId, "unknown department", e));
                continue;
            }
            CustomSetting<String> onDepartment = new CustomSetting<>(new CustomSettingId(id.getTypeId(), departmentId, id.getFondId()),
                    custom.getValue(), custom.getNote(), custom.getUuid(), custom.getError());
            customs.computeIfAbsent(id.getTypeId(), _ -> new ArrayList<>()).add(onDepartment);
        }
        exceptions.forEach(e -> log.warn(e.getMessage()));
        reloadExceptions.put(section, List.copyOf(exceptions));
        return new Section(types, customs);
    }

    private record Section(Map<SettingTypeId, SettingTypeDto<String>> types, Map<SettingTypeId, List<CustomSetting<String>>> customs) {}
}
