/*
 * Builds a form from an object whose class carries the @Form annotation, and adds that object's
 * annotated fields to it as edited properties. The create step reads the form's id, title, header
 * and footer from the annotation and then lets an optional modifier bean from Spring's bean
 * factory rewrite the result. The field step walks the class's declared fields in declaration
 * order and filters them with three checks: the department's whitelist, a @ValueEditor annotation
 * and an optional dependency on another filled field. Each field that passes is resolved to an
 * edited property and added to the given form.
 */
package cz.sollania.portaro.form.form;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.FormModifier;
import cz.sollania.portaro.form.editor2.FieldsWhiteListResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorConditionalOnFilledField;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.property.EditedPropertyResolver;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor
public class AnnotationFormByFormObjectFactory implements FormByFormObjectFactory {

	@NonNull
	private final FieldsWhiteListResolver fieldsWhiteListResolver;
	@NonNull
	private final EditedPropertyResolver editedPropertyResolver;
	@NonNull
	private final BeanFactory beanFactory;

	@Override
	public Form createFormByFormObject(@NonNull final Object formObject, Department currentDepartment) {
		// Objects without the class-level annotation are rejected here, so callers should check
		// supports first.
		final cz.sollania.portaro.form.form.Form formAnnotation = AnnotationUtil.findClassLevelAnnotation(formObject, cz.sollania.portaro.form.form.Form.class)
				.orElseThrow(() -> new IllegalArgumentException("Class %s must have @%s annotation to create form".formatted(formObject.getClass().getSimpleName(), cz.sollania.portaro.form.form.Form.class.getSimpleName())));
		Form form = new Form(
				formAnnotation.id(),
				formAnnotation.title().isEmpty() ? Texts.ofEmpty() : Texts.ofCurlyBracesFormat(formAnnotation.title())
		);
		// An empty header array leaves the header unset; otherwise each string becomes one line of
		// the text.
		if (formAnnotation.header().length != 0) {
			form.setHeader(curlyBracesFormatsToText(formAnnotation.header()));
		}
		if (formAnnotation.footer().length != 0) {
			form.setFooter(curlyBracesFormatsToText(formAnnotation.footer()));
		}

		// The form returned by the modifier replaces the built one, so a modifier may return a new
		// instance. Spring fails the bean lookup if no FormModifier bean has this name.
		if (!formAnnotation.modifierBean().isEmpty()) {
			FormModifier<Object> formModifier = beanFactory.getBean(formAnnotation.modifierBean(), FormModifier.class);
			form = formModifier.modify(form, formObject, currentDepartment);
		}

		return form;
	}

	/**
	 * Turns each string into a curly-braces text and joins them with newlines, for example {"a",
	 * "b"} gives two lines.
	 */
	private Text curlyBracesFormatsToText(String[] curlyBracesFormats) {
		List<Text> rows = Arrays.stream(curlyBracesFormats)
				.map(Texts::ofCurlyBracesFormat)
				.toList();
		return MultiText.ofTexts(rows).withNewlineDelimiter();
	}

	@Override
	public boolean supports(@NonNull final Object formObject) {
		return AnnotationUtil.findClassLevelAnnotation(formObject, cz.sollania.portaro.form.form.Form.class).isPresent();
	}

	@Override
	public Form addFieldsByFormObject(@NonNull final Form form, @NonNull final Object formObject, @NonNull final Department department) {
		// Only fields declared in the object's own class are considered, not inherited ones. The
		// filters are combined with short-circuiting and, so the dependency check reads field
		// values only for whitelisted fields that have an editor. A field that passes the filters
		// but cannot be resolved throws ItemNotFoundException and stops the whole call. The form
		// is changed in place and also returned.
		Arrays.stream(formObject.getClass().getDeclaredFields())
				.map(Field::getName)
				.filter(getWhitelistFieldFilter(formObject, department)
						.and(getHasEditorFieldFilter(formObject))
						.and(getDependsOnFieldFilter(formObject))
				)
				.sorted((fieldName1, fieldName2) -> compareProperties(formObject, fieldName1, fieldName2))
				.map(fieldName -> editedPropertyResolver.resolve(formObject, fieldName, department)
						.orElseThrow(() -> new ItemNotFoundException(EditedProperty.class, "formObject=%s and fieldName=%s".formatted(formObject.getClass().getSimpleName(), fieldName))))
				.forEach(form::addField);
		return form;
	}

	/**
	 * Compares the order of {@code fieldName1} to {@code fieldName2} based on fields order in the formObject class.
	 */
	private int compareProperties(final Object formObject, final String fieldName1, final String fieldName2) {
		// The field list is rebuilt on every comparison. Every compared name comes from this same
		// list, so indexOf never returns -1 here.
		final List<String> declaredFieldNames = Arrays.stream(formObject.getClass().getDeclaredFields())
				.map(Field::getName)
				.toList();
		final int indexOfFirst = declaredFieldNames.indexOf(fieldName1);
		final int indexOfSecond = declaredFieldNames.indexOf(fieldName2);
		// Gives declaration order. For fields a, b, c, comparing c with a gives 2 - 0 = 2, so a
		// sorts first. The indices are small and non-negative, so the subtraction cannot overflow.
		return indexOfFirst - indexOfSecond;
	}

	private Predicate<String> getWhitelistFieldFilter(@NonNull final Object formObject, @NonNull final Department department) {
		final Set<String> allowedFields = fieldsWhiteListResolver.resolve(formObject, department);
		// An empty whitelist means no restriction, so every field passes rather than none.
		if (allowedFields.isEmpty()) {
			return fieldName -> true;
		}
		return allowedFields::contains;
	}

	private Predicate<String> getHasEditorFieldFilter(@NonNull final Object formObject) {
		return fieldName -> AnnotationUtil.findAnnotation(formObject, fieldName, ValueEditor.class).isPresent();
	}

	/**
	 * This predicate checks if the {@link cz.sollania.portaro.form.editor2.annotation.EditorConditionalOnFilledField} annotation is present on a field.
	 * <p />
	 * If it is present, it checks if the corresponding field has a value, so the editor can be displayed.
	 */
	private Predicate<String> getDependsOnFieldFilter(@NonNull final Object formObject) {
		return fieldName -> {
			// if annotation is present, check corresponding field has value

			final Optional<EditorConditionalOnFilledField> annotation = AnnotationUtil.findAnnotation(formObject, fieldName, EditorConditionalOnFilledField.class);
			if (annotation.isEmpty()) {
				return true;
			}

			// The annotation value is the name of another field on the same object. The annotated
			// field is kept only when that field's value passes ValidationUtils.hasValue.
			final String mandatoryField = annotation.get().value();
			final Object mandatoryFieldValue = ObjectUtil.getFieldValue(formObject, mandatoryField);

			return ValidationUtils.hasValue(mandatoryFieldValue);
		};
	}

}
