/*
 * Assembles setting chains for display. For a setting type it loads the string default and its
 * custom overrides, then converts each string to an object using the type's datatype. It decides
 * which value is effective by walking from the context department up through its parents. Each
 * custom gets its department and fond loaded and is flagged overridable when it has no department
 * or its department has children. Finally an editor is chosen for the datatype and tuned for
 * multi-value and text types.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorType;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingTypeDto;
import cz.sollania.portaro.setting.SettingTypeId;
import cz.sollania.portaro.setting.SettingTypeLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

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
	private final ByIdLoadable<Fond, Integer> fondLoader;


	@Override
	public ViewableSettingChain getByTypeId(SettingTypeId id, Department ctx) {
		SettingTypeDto<String> stringDefault = settingTypeLoader.getById(id);
		List<CustomSetting<String>> stringCustoms = customSettingLoader.getAllByTypeId(id);

		return createFromDtos(stringDefault, stringCustoms, ctx);
	}

	@Override
	public List<ViewableSettingChain> getAllBySection(String section, Department ctx) {
		List<SettingTypeDto<String>> stringDefaults = settingTypeLoader.getAllBySection(section);
		// Customs for the whole section are loaded in one call and then split per type with
		// isOfType, so each default sees only its own overrides.
		List<CustomSetting<String>> allStringCustoms = customSettingLoader.getAllBySection(section);

		return stringDefaults.stream()
				.map(stringDefault -> {
					List<CustomSetting<String>> stringCustoms = allStringCustoms.stream()
							.filter(customSetting -> customSetting.isOfType(stringDefault.getId()))
							.toList();

					return createFromDtos(stringDefault, stringCustoms, ctx);
				})
				.toList();
	}

	private ViewableSettingChain createFromDtos(SettingTypeDto<String> stringDefault, List<CustomSetting<String>> stringCustoms, Department ctx) {
		// A default that fails conversion is kept as its raw string instead of aborting the chain.
		Object defaultValue = convertValue(stringDefault.getValue(), stringDefault.getDatatype());
		SettingTypeDto<Object> convertedDefault = new SettingTypeDto<>(stringDefault.getId(), stringDefault.getDescription(), defaultValue, stringDefault.getDatatype());
		// Custom values are converted directly, without the fallback in convertValue, so a
		// conversion exception here reaches the caller.
		List<CustomSetting<Object>> convertedCustoms = stringCustoms.stream()
				.map(stringCustom -> {
					Object customValue = datatypableStringConverter.convertFromString(stringCustom.getValue(), stringDefault.getDatatype());
					return new CustomSetting<>(stringCustom.getId(), customValue, stringCustom.getNote(), stringCustom.getUuid());
				})
				.toList();

		Integer effectiveSettingDepartmentId = getEffectiveSettingDepartmentId(stringDefault, stringCustoms, ctx);
		List<ViewableSettingValue> viewableSettingValues = new ArrayList<>();
		// The default is always first in the list. It is effective only when the resolved
		// department id is null.
		viewableSettingValues.add(
				ViewableSettingValue.createByDefault(convertedDefault, effectiveSettingDepartmentId == null)
		);
		viewableSettingValues.addAll(convertedCustoms.stream()
				.map(customSetting -> {
					Department department = customSetting.getDepartmentId() == null
							? null
							: departmentLoader.getById(customSetting.getDepartmentId());

					Fond fond = customSetting.getFondId() == null
							? null
							: fondLoader.getById(customSetting.getFondId());

					// A custom counts as overridable when it applies to no department or to a
					// department that has child departments.
					boolean departmentHasAnyChildren = !departmentAccessor.getChildren(department).isEmpty();

					return ViewableSettingValue.createByCustom(customSetting, department, fond,
							department == null || departmentHasAnyChildren,
							customSetting.getDepartmentId().equals(effectiveSettingDepartmentId)
					);
				})
				.toList()
		);

		ValueEditor<?, ?, ?> editor = getEditor(stringDefault.getDatatype());

		// findFirst picks the earliest flagged entry: the default first, then customs in loader
		// order. If nothing is flagged, the build fails with IllegalStateException.
		ViewableSettingValue effectiveSetting = viewableSettingValues.stream()
				.filter(ViewableSettingValue::isEffective)
				.findFirst()
				.orElseThrow(IllegalStateException::new);

		return new ViewableSettingChain(convertedDefault, viewableSettingValues, effectiveSetting.getValue(), editor);
	}

	/**
	 * Returns the department id of the nearest department, from ctx upward, that has a custom
	 * value. For example, with ctx 5 whose parent is 1 and customs for departments 1 and 7,
	 * department 5 finds nothing, 1 matches, and 1 is returned.
	 */
	private Integer getEffectiveSettingDepartmentId(SettingTypeDto<String> stringDefault, List<CustomSetting<String>> stringCustoms, Department ctx) {
		CustomSettingId idOfDefault = CustomSettingId.createForDefault(stringDefault.getId());
		// The default's identifier is prepended, but the null-department filter below skips it
		// whenever it carries no department.
		List<CustomSettingId> ids = ListUtil.createNewListPrepending(idOfDefault, ListUtil.getListOfIds(stringCustoms));

		for (Department departmentInHierarchy : departmentAccessor.getThisAndParentsChain(ctx)) {
			Optional<CustomSettingId> firstWithSameDepartment = ids.stream()
					.filter(id -> id.departmentId() != null)
					.filter(id -> id.departmentId().equals(departmentInHierarchy.getId()))
					.findFirst();

			if(firstWithSameDepartment.isPresent()) {
				return firstWithSameDepartment.get().departmentId();
			}
		}

		// When no department in the chain matches, the result is the department id held by the
		// default's identifier; createFromDtos treats the default as effective only if that id is
		// null.
		return idOfDefault.departmentId();
	}

	private Object convertValue(String stringValue, final Datatype datatype) {
		try {
			return datatypableStringConverter.convertFromString(stringValue, datatype);

		} catch (Exception e) {
			// Logs the raw string and the datatype, then hands the string back unchanged.
			log.warn("Cannot convert string value \"%s\" to %s" . formatted(stringValue, datatype), e);
			return stringValue;
		}
	}

	private ValueEditor<?, ?, ?> getEditor(final Datatype datatype) {
		// Datatypes without a registered editor fall back to an empty text editor.
		ValueEditor<?, ?, ?> editor = valueEditorByDatatypeLoader.getEditor(datatype)
				.orElseGet(TextValueEditor::getEmptyEditor);

		// Only basic editor types are tuned, and the results of the with calls replace editor.
		if ((Object) editor.getType() instanceof BasicValueEditorType basicType) {
			switch (basicType) {
				case MULTIPLE_ACCEPTABLE -> editor = ((MultipleAcceptableValueEditor) editor)
						.withRequired(true)
						.withReorderable(true)
						;
				case TEXT -> editor = (((TextValueEditor) editor))
						.withTextEditorType(TextValueEditorType.RICH_TEXTAREA)
						;

				// Any other basic type keeps the editor as loaded.
				default -> {
				}
			}
		}

		return editor;
	}

}
