/*
 * Resolves a default field value from stored default-value settings, each keyed by field type,
 * department and optional fond. findOn first looks for settings bound to the requested fond and,
 * only if that yields nothing, for settings with no fond. Each lookup reloads every setting
 * through allDefaultFieldValuesLoader, filters it down to one value per department, and hands that
 * department map to hierarchyFinder together with the context department. hierarchyFinder chooses
 * which department's entry, if any, applies to ctx.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyFinder;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CustomSettingDefaultFieldValueResolver implements DefaultFieldValueResolver {

    /**
     * Source of every stored default value. It is read in full on each lookup, so a fallback
     * lookup reads it twice.
     */
    private final @NonNull AllValuesProvider<@NonNull IdentifiedValue<@NonNull DefaultFieldValueId, @NotBlank String>> allDefaultFieldValuesLoader;
    /**
     * Chooses, for the context department, the applicable entry from a department-to-value map.
     */
    private final @NonNull HierarchyFinder<Department> hierarchyFinder;


    @Override
    public @NonNull Optional<@NotBlank String> findOn(@NonNull FieldTypeId fieldTypeId,
                                                      @NonNull Fond fond,
                                                      @NonNull Department ctx) {
        // A fond-specific setting always wins over a fond-less one. For example, if both exist for
        // the same field type, the fond-specific value is returned and the fond-less query never
        // runs.
        return find(ctx, fieldTypeFilter(fieldTypeId), fondFilter(fond))
                .or(() -> find(ctx, fieldTypeFilter(fieldTypeId), nullFondFilter()));
    }

    private Optional<@NotBlank String> find(@NonNull Department ctx,
                                            @NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fieldTypeFilter,
                                            @NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fondFilter) {
        // After filtering by field type and fond, at most one setting should remain per
        // department, because the department is the only key left.
        Map<Department, @NotBlank String> departmentToValueMap = getDepartmentToValueMap(fieldTypeFilter, fondFilter);
        return hierarchyFinder.findOn(ctx, departmentToValueMap);
    }

    private Map<Department, @NotBlank String> getDepartmentToValueMap(@NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fieldTypeFilter,
                                                                      @NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fondFilter) {

        // Loaded fresh on every call; nothing is cached here.
        List<IdentifiedValue<DefaultFieldValueId, @NotBlank String>> defaultFieldValues = allDefaultFieldValuesLoader.getAll();

        // Collectors.toMap throws IllegalStateException if two remaining settings share a
        // department.
        return defaultFieldValues.stream()
                .filter(fieldTypeFilter)
                .filter(fondFilter)
                .collect(Collectors.toMap(defaultFieldValue -> defaultFieldValue.id().department(), IdentifiedValue::value));

    }

    private static @NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fieldTypeFilter(@NonNull FieldTypeId fieldTypeId) {
        return customSetting -> customSetting.getId().fieldTypeId().equals(fieldTypeId);
    }

    private static @NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fondFilter(@NonNull Fond fond) {
        return customSetting -> customSetting.id().fond().isPresent() && customSetting.id().fond().get().equals(fond);
    }

    private static @NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> nullFondFilter() {
        return customSetting -> customSetting.id().fond().isEmpty();
    }

}
