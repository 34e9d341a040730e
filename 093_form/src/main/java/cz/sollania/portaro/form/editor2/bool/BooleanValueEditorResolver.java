/*
 * Builds a BooleanValueEditor for a named field of a form object when that field carries
 * @BooleanEditor. Both resolver entry points call resolveProperty and differ only in whether
 * type-use annotations are searched. The editor starts empty and passes through a fixed chain:
 * annotation options, validations, description, alias, and finally modifiers obtained through the
 * bean factory. Each step returns a new copy, so every result is reassigned before the next step
 * runs.
 */
package cz.sollania.portaro.form.editor2.bool;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.validation.ValidationsResolver;
import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties("beanFactory")))
public class BooleanValueEditorResolver implements AnnotationsAwareValueEditorResolver {

	@NonNull
	private final BeanFactory beanFactory;

	@Override
	public Optional<? extends ValueEditor<?, ?, ?>> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
		// The same resolution, but annotations on the field's type use also count.
		return resolveProperty(formObject, fieldName, true, currentDepartment);
	}

	@Override
	public Optional<BooleanValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
		return resolveProperty(formObject, fieldName, false, currentDepartment);
	}

	// The flag is passed unchanged to every lookup below, so all of them search annotations the
	// same way.
	public Optional<BooleanValueEditor> resolveProperty(Object formObject, String fieldName, boolean searchInTypeAnnotation, Department department) throws TypeMismatchException {
		try {
			// A field without @BooleanEditor is not handled here, and the method returns empty
			// instead of failing.
			if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, BooleanEditor.class, searchInTypeAnnotation)) {
				return Optional.empty();
			}
			// The field type must be Boolean or a supertype such as Object. A primitive boolean
			// field fails this check, because boolean.class.isAssignableFrom(Boolean.class) is
			// false.
			if (!ObjectUtil.getField(formObject, fieldName).getType().isAssignableFrom(Boolean.class)) {
				throw new RuntimeException("@BooleanEditor can be used only on Boolean interface");
			}

			Optional<BooleanEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, BooleanEditor.class, searchInTypeAnnotation);

			// Boolean editors have no settings of their own in the annotation, so the options stay
			// empty.
			BooleanValueEditorOptions booleanValueEditorOptions = BooleanValueEditorOptions.getEmptyOptions();
			Optional<EditorOptions> editorOptions = annotation.map(BooleanEditor::editorOptions);

			BooleanValueEditor booleanValueEditor = BooleanValueEditor.getEmptyEditor()
					.withEditorName(fieldName)
					.withOptions(booleanValueEditorOptions);
			// Copies the shared settings from the annotation's EditorOptions onto the copy that
			// already holds the name and the options.
			booleanValueEditor = ValueEditor.fillValueEditorWithOptions(booleanValueEditor, editorOptions);

			// Resolve validations
			booleanValueEditor = processBooleanValueEditorValidations(formObject, fieldName, booleanValueEditor, searchInTypeAnnotation);
			booleanValueEditor = ValueEditorDescriptionResolver.processDescription(booleanValueEditor, formObject, fieldName, searchInTypeAnnotation);
            booleanValueEditor = ValueEditorAliasType.aliasEditor(formObject, fieldName, searchInTypeAnnotation, booleanValueEditor);

			// Modifiers run last, so they receive the fully built editor together with the current
			// department.
			booleanValueEditor = ValueEditorModifier.modifyEditor(formObject, fieldName, searchInTypeAnnotation, booleanValueEditor, beanFactory, department);

			return Optional.of(booleanValueEditor);
		} catch (Throwable e) {
			throw e;
		}
	}

	// Validations are attached only when at least one constraint is found; otherwise the field
	// stays null and getValidations is empty. The assert flags are stored as true or null, never
	// false. For example, required=true with no asserts gives (true, null, null, null).
	private BooleanValueEditor processBooleanValueEditorValidations(Object formObject, String fieldName, BooleanValueEditor editor, boolean searchInTypeAnnotation) {
		Optional<Boolean> required = ValidationsResolver.getRequired(formObject, fieldName, searchInTypeAnnotation);
		Optional<ValueEditorAsyncValidation> async = ValidationsResolver.getAsync(formObject, fieldName, searchInTypeAnnotation);
		boolean hasNullableAssertTrue = ValidationsResolver.hasNullableAssertTrue(formObject, fieldName, searchInTypeAnnotation);
		boolean hasNullableAssertFalse = ValidationsResolver.hasNullableAssertFalse(formObject, fieldName, searchInTypeAnnotation);
		if (required.isPresent() || async.isPresent() || hasNullableAssertTrue || hasNullableAssertFalse) {
			editor = editor.withValidations(new BooleanValueEditorValidations(required.orElse(null), async.orElse(null),
					hasNullableAssertTrue ? true : null,
					hasNullableAssertFalse ? true : null));
		}
		return editor;
	}

}
