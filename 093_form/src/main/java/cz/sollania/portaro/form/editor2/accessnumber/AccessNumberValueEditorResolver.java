/*
 * Builds an AccessNumberValueEditor for a form field that carries the AccessNumberEditor
 * annotation. Both entry points share resolveEditor and differ only in whether type-use
 * annotations are searched, and the department argument is not used. The editor starts empty and
 * is named after the field. The annotation can name a provider bean, which is looked up in the
 * bean factory to set canDoAction. Validations, the annotation's editorOptions and the description
 * are then applied in turn, each step returning a new editor.
 */
package cz.sollania.portaro.form.editor2.accessnumber;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.property.CanDoActionProviderFromBeanNameResolver;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.beans.factory.BeanFactory;

@AllArgsConstructor
public class AccessNumberValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    /**
     * Used only to look up the provider bean named in the annotation.
     */
    @NonNull
    private final BeanFactory applicationContext;

    @Override
    public Optional<AccessNumberValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, false);
    }

    @Override
    public Optional<AccessNumberValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true);
    }

    private Optional<AccessNumberValueEditor> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
        // Without the annotation no access-number editor is produced and the result is empty.
        if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, AccessNumberEditor.class, searchInTypeAnnotation)) {
            return Optional.empty();
        }

        Optional<AccessNumberEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, AccessNumberEditor.class, searchInTypeAnnotation);

        Optional<EditorOptions> editorOptions = annotation.map(AccessNumberEditor::editorOptions);

        AccessNumberValueEditorOptions accessNumberValueEditorOptions = AccessNumberValueEditorOptions.getEmptyOptions();

        // An empty string is the annotation's default and means that no provider is named. Only a
        // non-empty bean name is resolved against the form object; otherwise canDoAction stays
        // null.
        Optional<String> canDoActionProviderBean = annotation.map(AccessNumberEditor::canDoActionProviderBean);
        if (canDoActionProviderBean.isPresent() && !canDoActionProviderBean.get().isEmpty()) {
            accessNumberValueEditorOptions = accessNumberValueEditorOptions
                    .withCanDoAction(CanDoActionProviderFromBeanNameResolver.getCanDoActionFromBeanName(canDoActionProviderBean.get(), formObject, applicationContext));
        }

        AccessNumberValueEditor accessNumberValueEditor = AccessNumberValueEditor.getEmptyEditor()
                .withEditorName(fieldName)
                .withOptions(accessNumberValueEditorOptions);
        // Each step returns a new immutable editor, so the result must be reassigned or that
        // step's changes are lost.
        accessNumberValueEditor = ValidationsResolver.processTextValueEditorValidations(formObject, fieldName, accessNumberValueEditor, searchInTypeAnnotation);
        accessNumberValueEditor = ValueEditor.fillValueEditorWithOptions(accessNumberValueEditor, editorOptions);
        accessNumberValueEditor = ValueEditorDescriptionResolver.processDescription(accessNumberValueEditor, formObject, fieldName, searchInTypeAnnotation);

        return Optional.of(accessNumberValueEditor);
    }
}
