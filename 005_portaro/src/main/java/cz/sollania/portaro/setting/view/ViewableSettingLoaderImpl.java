/*
 * Builds the viewable form of settings: a setting type's default value and its custom values, each
 * tied to a department, a fond or neither, are loaded as strings, converted to typed values by the
 * type's datatype and wrapped as ViewableSettingValue entries. Both public methods pass string
 * DTOs to createFromDtos. It walks the context department's hierarchy to decide which entry is
 * effective, takes that entry's value as the chain's value and attaches an editor chosen for the
 * datatype. Values that fail conversion are logged and kept as entries rather than dropped.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.text.TextValueEditorType;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingTypeDto;
import cz.sollania.portaro.setting.SettingTypeId;
import cz.sollania.portaro.setting.SettingTypeLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor
public class ViewableSettingLoaderImpl implements ViewableSettingLoader {

    @NonNull
    private final DatatypableStringConverter datatypableStringConverter;
    @NonNull
    private final ValueEditorByDatatypeLoader valueEditorByDatatypeLoader;
    @NonNull
    private final SettingTypeLoader settingTypeLoader;
    @NonNull
    private final CustomSettingLoader customSettingLoader;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    @NonNull
    private final Converter<Integer, LabeledIdentified<Integer>> fondLoader;


    @Override
    public ViewableSettingChain getByTypeId(SettingTypeId id, Department ctx) {
        SettingTypeDto<String> stringDefault = settingTypeLoader.getById(id);
        List<CustomSetting<String>> stringCustoms = customSettingLoader.getAllByTypeId(id);
        return createFromDtos(stringDefault, stringCustoms, ctx);
    }

    @Override
    public List<ViewableSettingChain> getAllBySections(List<String> sections, Department ctx) {
        List<SettingTypeDto<String>> stringDefaults = settingTypeLoader.getAllBySections(sections);
        List<CustomSetting<String>> allStringCustoms = customSettingLoader.getAllBySections(sections);
        // Customs for all sections are loaded in one call and then split per type by isOfType, so
        // each chain sees only its own customs; the result keeps the order of the loaded defaults.
        return stringDefaults.stream()
                .map(stringDefault -> {
                    List<CustomSetting<String>> stringCustoms = allStringCustoms.stream()
                            .filter(customSetting -> customSetting.isOfType(stringDefault.getId()))
                            .toList();
                    return createFromDtos(stringDefault, stringCustoms, ctx);
                }).toList();
    }

    private ViewableSettingChain createFromDtos(
            SettingTypeDto<String> stringDefault, List<CustomSetting<String>> stringCustoms, Department ctx
    ) {
        SettingTypeDto<Object> convertedDefault = convertStringDefaultSettingToObjectDefaultSetting(stringDefault);
        // Customs are converted with the default's datatype, so every value in one chain is read
        // as the same type.
        List<CustomSetting<Object>> convertedCustoms = ListUtil.convert(stringCustoms,
                stringCustom -> convertStringCustomSettingToObjectCustomSetting(stringDefault, stringCustom)
        );

        // A null result means no custom setting matches the context department or any of its
        // parents, so the value without department (as the program reads it, for all departments)
        // or else the default value is marked effective below.
        Integer effectiveSettingDepartmentId = getEffectiveSettingDepartmentId(stringDefault, stringCustoms, ctx);
        List<ViewableSettingValue> viewableSettingValues = new ArrayList<>();
        // The default entry goes first and is effective only when no department in the hierarchy
        // has a custom without fond and no custom has neither department nor fond; for example,
        // with customs only for department 3 and a context chain 5 then 1, the default is
        // effective.
        viewableSettingValues.add(
                ViewableSettingValue.createByDefault(
                        convertedDefault,
                        effectiveSettingDepartmentId == null && stringCustoms.stream().noneMatch(custom -> custom.getDepartmentId() == null && custom.getFondId() == null)
                )
        );
        viewableSettingValues.addAll(
                convertedCustoms.stream()
                        .map(customSetting -> {
                            // Department and fond labels are loaded only for ids that are set; a
                            // null id leaves the entry without that scope.
                            Department department = customSetting.getDepartmentId() == null
                                    ? null
                                    : departmentLoader.getById(customSetting.getDepartmentId());
                            LabeledIdentified<Integer> fond = customSetting.getFondId() == null
                                    ? null
                                    : this.fondLoader.convert(customSetting.getFondId());
                            // A custom is overridable when it has no department or its department
                            // has children; a custom for a department without children is not.
                            boolean departmentHasAnyChildren = department != null && !departmentAccessor.getChildren(department).isEmpty();
                            // A custom is effective when its department id equals the computed one
                            // and it has no fond. When the computed id is null, this picks a
                            // custom with neither department nor fond, so fond-scoped customs are
                            // never effective.
                            return ViewableSettingValue.createByCustom(
                                    customSetting,
                                    department,
                                    fond,
                                    department == null || departmentHasAnyChildren,
                                    Objects.equals(customSetting.getDepartmentId(), effectiveSettingDepartmentId) && customSetting.getFondId() == null,
                                    customSetting.getErrorText()
                            );
                        })
                        .toList()
        );

        ValueEditor<?, ?, ?> editor = getEditor(stringDefault.getDatatype());
        // The first effective entry wins: the default beats customs, and among several customs
        // without fond for the same department the earliest in the list wins. A chain with no
        // effective entry throws IllegalStateException.
        ViewableSettingValue effectiveSetting = viewableSettingValues.stream()
                .filter(ViewableSettingValue::isEffective)
                .findFirst()
                .orElseThrow(IllegalStateException::new);
        return new ViewableSettingChain(convertedDefault, viewableSettingValues, effectiveSetting.getValue(), editor);
    }

    @NonNull
    private SettingTypeDto<Object> convertStringDefaultSettingToObjectDefaultSetting(
            SettingTypeDto<String> stringDefault
    ) {
        // Starts from the raw string, so if conversion throws any exception the default keeps its
        // unconverted string and a warning is logged.
        Object defaultValue = stringDefault.getValue();
        try {
            defaultValue = datatypableStringConverter.convertFromString(stringDefault.getValue(), stringDefault.getDatatype());
        } catch (Exception e) {
            log.warn("Cannot convert default ini {} string value '{}' to {}: {}",
                    stringDefault.getId(), stringDefault.getValue(), stringDefault.getDatatype(), e.getMessage(), e
            );
        }
        return new SettingTypeDto<>(
                stringDefault.getId(), stringDefault.getDescription(), defaultValue, stringDefault.getDatatype()
        );
    }

    @NonNull
    private CustomSetting<Object> convertStringCustomSettingToObjectCustomSetting(
            SettingTypeDto<String> stringDefault, CustomSetting<String> stringCustom
    ) {
        try {
            Object customValue = datatypableStringConverter.convertFromString(stringCustom.getValue(), stringDefault.getDatatype());
            return new CustomSetting<>(stringCustom.getId(), customValue, stringCustom.getNote(), stringCustom.getUuid());
        } catch (ConversionFailedException e) {
            log.warn("Cannot convert custom ini {} string value '{}' to {}: {}",
                    stringCustom.getId(), stringCustom.getValue(), stringDefault.getDatatype(), e.getMessage(), e
            );
            return new CustomSetting<>(
                    stringCustom.getId(), stringDefault.getValue(), stringCustom.getNote(), stringCustom.getUuid(),
                    Texts.ofNative(e.getMessage())
            );
        }
    }

    /**
     * Walks from the context department up through its parents and returns the department id
     * of the first setting without fond defined for one of them (a fond's value is not the
     * department's, as the program reads it), falling back to the default setting's department id.
     */
    private Integer getEffectiveSettingDepartmentId(
            SettingTypeDto<String> stringDefault, List<CustomSetting<String>> stringCustoms, Department ctx
    ) {
        CustomSettingId idOfDefault = CustomSettingId.createForDefault(stringDefault.getId());
        // The default's id is placed before the custom ids, so it is checked first in each
        // department it matches; either way only a department id is returned.
        List<CustomSettingId> ids = ListUtil.createNewListPrepending(idOfDefault, ListUtil.getListOfIds(stringCustoms));

        // Example: context department 5 with parent 1, and customs for department 1 without fond
        // and for department 1 with fond 7. Department 5 matches nothing, department 1 matches the
        // custom without fond, so 1 is returned.
        for (Department departmentInHierarchy : departmentAccessor.getThisAndParentsChain(ctx)) {
            Optional<CustomSettingId> firstWithSameDepartment = ids.stream()
                    .filter(id -> id.departmentId() != null && id.fondId() == null)
                    .filter(id -> id.departmentId().equals(departmentInHierarchy.getId()))
                    .findFirst();
            if (firstWithSameDepartment.isPresent()) return firstWithSameDepartment.get().departmentId();
        }
        // When no department in the chain matches, the default id's department id is returned, and
        // createFromDtos compares it with each custom's department id.
        return idOfDefault.departmentId();
    }

    private ValueEditor<?, ?, ?> getEditor(Datatype datatype) {
        // Falls back to an empty text editor when no editor is registered for the datatype.
        ValueEditor<?, ?, ?> editor = valueEditorByDatatypeLoader.getEditor(datatype).orElseGet(TextValueEditor::getEmptyEditor);
        // Only basic editor types are adjusted: multiple-acceptable editors become required and
        // reorderable, text editors become rich text areas, and all others are returned unchanged.
        // The casts rely on each of these basic types belonging to the matching editor class.
        if (editor.getType() instanceof BasicValueEditorType) {
            editor = switch ((BasicValueEditorType) editor.getType()) {
                case MULTIPLE_ACCEPTABLE -> ((MultipleAcceptableValueEditor) editor)
                        .withRequired(Boolean.TRUE)
                        .withReorderable(true);
                case TEXT -> ((TextValueEditor) editor)
                        .withTextEditorType(TextValueEditorType.RICH_TEXTAREA);
                default -> editor;
            };
        }
        return editor;
    }
}
