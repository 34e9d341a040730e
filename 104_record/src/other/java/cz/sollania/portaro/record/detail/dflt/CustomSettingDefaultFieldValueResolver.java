/*
 * Resolves the default value of a field or subfield type for a given fond and department. A
 * fond-specific pass runs first, then a pass over entries that name no fond. Each pass reloads
 * every default value and keeps the entries that match the field type and fond. It then maps
 * department to value and lets the hierarchy finder choose, starting from the context department.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.setting.HierarchyFinder;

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

    @NonNull
    private final AllValuesProvider<IdentifiedValue<DefaultFieldValueId, @NotBlank String>> allDefaultFieldValuesLoader;

    @NonNull
    private final HierarchyFinder<Department> hierarchyFinder;

    @Override
    public Optional<@NotBlank String> findOn(@NonNull FieldTypeId fieldTypeId, @NonNull Fond fond, @NonNull Department ctx) {
        // The fond-less pass runs only when the first pass is empty. So a fond-specific value that
        // the finder returns wins, even if a fond-less entry exists for ctx itself.
        return find(ctx, fieldTypeFilter(fieldTypeId), fondFilter(fond))
                .or(() -> find(ctx, fieldTypeFilter(fieldTypeId), nullFondFilter()));
    }

    private Optional<@NotBlank String> find(@NonNull Department ctx,
                                            @NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fieldTypeFilter,
                                            @NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fondFilter) {
        Map<Department, @NotBlank String> departmentToValueMap = getDepartmentToValueMap(fieldTypeFilter, fondFilter);
        return hierarchyFinder.findOn(ctx, departmentToValueMap);
    }

    private Map<Department, @NotBlank String> getDepartmentToValueMap(@NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fieldTypeFilter,
                                                                      @NonNull Predicate<IdentifiedValue<DefaultFieldValueId, String>> fondFilter) {
        // All values are fetched on every pass, so one lookup may load the full list twice.
        List<IdentifiedValue<DefaultFieldValueId, @NotBlank String>> defaultFieldValues = allDefaultFieldValuesLoader.getAll();
        // Collectors.toMap throws IllegalStateException if two filtered entries share a
        // department. That happens with duplicate field, subfield, department and fond
        // combinations.
        return defaultFieldValues.stream()
                .filter(fieldTypeFilter)
                .filter(fondFilter)
                .collect(Collectors.toMap(defaultFieldValue -> defaultFieldValue.id().department(),
                        IdentifiedValue::value));
    }

    @NonNull
    private static Predicate<IdentifiedValue<DefaultFieldValueId, String>> fieldTypeFilter(@NonNull FieldTypeId fieldTypeId) {
        // The predicate is evaluated lazily. An unsupported level throws only when at least one
        // entry reaches the filter, so with an empty list it returns empty instead.
        return customSetting -> {
            // level 2 = field, level 3 = subfield
            switch (fieldTypeId.getLevel()) {
                case 2:
                    // A field-level lookup needs an entry with no subfield code. Entries such as
                    // 245_a therefore never become the default of field 245 itself.
                    return customSetting.getId().fieldNumber().equals(fieldTypeId.getCode())
                            && customSetting.getId().subfieldCode().isEmpty();
                case 3:
                    // For a subfield, the entry's field number is compared with the parent's code
                    // and its subfield code with the type's own code. For example, parent 245 with
                    // subfield a matches only an entry for 245 with subfield a.
                    return customSetting.getId().fieldNumber().equals(fieldTypeId.getParent().getCode())
                            && customSetting.getId().subfieldCode().isPresent()
                            && customSetting.getId().subfieldCode().get().equals(fieldTypeId.getCode());
                default:
                    throw new IllegalArgumentException(
                            "Cannot load default field value (DEFVAL) from ini for not field nor subfield field type %s"
                                    .formatted(fieldTypeId));
            }
        };
    }

    @NonNull
    private static Predicate<IdentifiedValue<DefaultFieldValueId, String>> fondFilter(@NonNull Fond fond) {
        // Fond-less entries are rejected here, so the two passes look at disjoint sets of entries.
        return customSetting ->
                customSetting.id().fond().isPresent()
                        && customSetting.id().fond().get().equals(fond);
    }


    @NonNull
    private static Predicate<IdentifiedValue<DefaultFieldValueId, String>> nullFondFilter() {
        return customSetting -> customSetting.id().fond().isEmpty();
    }

}
