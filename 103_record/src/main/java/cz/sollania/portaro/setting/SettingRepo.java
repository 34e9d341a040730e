package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Resolves string values of settings on a department: a value set on the department wins, else
 * the value of its parent, and so up to the root; when no department of the chain has a value,
 * the default value of the setting type (null when the type is not defined).
 */
@RequiredArgsConstructor
public class SettingRepo implements CacheCleaner {

    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final DefaultSettingsRepoToCacheLoader loader;

    public @Nullable String getOn(@NonNull SettingTypeId typeId, @NonNull Department department) {
        List<CustomSetting<String>> customs = loader.getCustoms(typeId);
        for (Department d : thisAndParents(department)) {
            Optional<CustomSetting<String>> custom = customs.stream()
                    .filter(c -> d.getId().equals(c.getDepartmentId()) && c.getFondId() == null)
                    .findFirst();
            if (custom.isPresent()) {
                return custom.get().getValue();
            }
        }
        SettingTypeDto<String> type = loader.getType(typeId);
        return type == null ? null : type.getValue();
    }

    /**
     * Values per fond (for each fond the nearest department in the chain with a value of that
     * fond) and the value without fond (as getOn).
     */
    public FondedValues<String> getFondedOn(@NonNull SettingTypeId typeId, @NonNull Department department) {
        List<CustomSetting<String>> customs = loader.getCustoms(typeId);
        Map<Integer, String> byFonds = new HashMap<>();
        for (Department d : thisAndParents(department)) {
            customs.stream()
                    .filter(c -> d.getId().equals(c.getDepartmentId()) && c.getFondId() != null)
                    .forEach(c -> byFonds.putIfAbsent(c.getFondId(), c.getValue()));
        }
        return new FondedValues<>(byFonds, getOn(typeId, department));
    }

    /**
     * Values (without fond) set directly on departments, by department.
     */
    public Map<Department, String> getCustomValuesByDepartments(@NonNull SettingTypeId typeId) {
        Map<Department, String> result = new java.util.LinkedHashMap<>();
        loader.getCustoms(typeId).stream()
                .filter(c -> c.getDepartmentId() != null && c.getFondId() == null && c.getValue() != null && !c.getValue().isBlank())
                .forEach(c -> result.putIfAbsent(departmentLoader.getById(c.getDepartmentId()), c.getValue()));
        return result;
    }

    @Override
    public void clearCache() {
        loader.clearCache();
    }

    private List<Department> thisAndParents(Department department) {
        List<Department> chain = new ArrayList<>();
        Set<Integer> visited = new HashSet<>();
        Department current = department;
        while (current != null && visited.add(current.getId())) { // guards against a cycle in the tree
            chain.add(current);
            current = current.getParentId() == null ? null : departmentLoader.getById(current.getParentId());
        }
        return chain;
    }
}
