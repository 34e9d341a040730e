/*
 * Builds an AcceptableRootValueEditor for a form field that carries @AcceptableRootEditor. Both
 * public entry points share resolveEditor and differ only in whether type-use annotations are
 * searched as well. When the annotation is found, the named Spring bean is fetched and asked for
 * the root value, given the form object and the department. That value becomes the editor options,
 * and then common validations, the annotation's editorOptions and a description are applied in
 * turn. Fields without the annotation yield an empty Optional.
 */
package cz.sollania.portaro.form.editor2.acceptableroot;

import cz.sollania.portaro.commons.object.Childrenable;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.property.AcceptableValueResolver;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class AcceptableRootValueEditorResolver<ITEM extends LabeledIdentified<ID> & Childrenable<ITEM>, ID> implements AnnotationsAwareValueEditorResolver {

    /**
     * Used only to look up beans by name; the bean is fetched again on each resolve, with no
     * caching here.
     */
    @NonNull BeanFactory applicationContext;

    @Override
    public Optional<AcceptableRootValueEditor<ITEM, ID>> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, currentDepartment, false);
    }

    @Override
    public Optional<AcceptableRootValueEditor<ITEM, ID>> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, currentDepartment, true);
    }

    private Optional<AcceptableRootValueEditor<ITEM, ID>> resolveEditor(
            Object formObject,
            String fieldName,
            Department currentDepartment,
            boolean searchInTypeAnnotation
    ) {

        // Checks for presence first so that the later annotation.get() always has a value.
        if (AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, AcceptableRootEditor.class, searchInTypeAnnotation)) {

            Optional<AcceptableRootEditor> annotation =
                    AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, AcceptableRootEditor.class, searchInTypeAnnotation);

            // Exceptions from getBean, such as an unknown bean name or a bean that is not an
            // AcceptableValueResolver, propagate to the caller.
            AcceptableRootValueEditorOptions<ITEM, ID> acceptableRootValueEditorOptions = AcceptableRootValueEditorOptions.getEmptyOptions(
                    getAcceptableValueFromBeanName(annotation.get().valuesSourceBean(), formObject, currentDepartment)
            );

            Optional<EditorOptions> editorOptions = annotation.map(AcceptableRootEditor::editorOptions);

            AcceptableRootValueEditor<ITEM, ID> acceptableRootValueEditor = AcceptableRootValueEditor.getEmptyEditor(acceptableRootValueEditorOptions);

            // Each step returns a new immutable editor, so the result must be reassigned. Editor
            // options are applied after the validations and before the description.
            acceptableRootValueEditor = ValidationsResolver.processCommonValueEditorValidations(formObject, fieldName, acceptableRootValueEditor, searchInTypeAnnotation);
            acceptableRootValueEditor = ValueEditor.fillValueEditorWithOptions(acceptableRootValueEditor, editorOptions);
            acceptableRootValueEditor = ValueEditorDescriptionResolver.processDescription(acceptableRootValueEditor, formObject, fieldName, searchInTypeAnnotation);

            return Optional.of(acceptableRootValueEditor);

        } else {
            return Optional.empty();
        }
    }

    /**
     * The bean receives the form object and the current department and returns the root item that
     * the options are built from.
     */
    private ITEM getAcceptableValueFromBeanName(String valuesSourceBeanName, Object formObject, Department currentDepartment) {

        AcceptableValueResolver<Object, ITEM> valuesSourceFunction =
                applicationContext.getBean(valuesSourceBeanName, AcceptableValueResolver.class);

        return valuesSourceFunction.resolveAcceptableValue(formObject, currentDepartment);
    }
}
