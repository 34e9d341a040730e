/*
 * Builds a PasswordValueEditor for a String field marked @PasswordEditor. It returns empty when
 * the annotation is absent and throws when the field's type cannot hold a String. Otherwise it
 * starts from an empty editor named after the field and runs it through a fixed chain: annotation
 * options, text validations, description, alias and finally the bean-based modifier for the
 * current department. The two public methods differ only in the flag for including type-use
 * annotations.
 */
package cz.sollania.portaro.form.editor2.password;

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

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.beans.factory.BeanFactory;

@AllArgsConstructor
public class PasswordValueEditorResolver implements AnnotationsAwareValueEditorResolver {
    @NonNull
    private final BeanFactory beanFactory;

    @Override
    public Optional<? extends ValueEditor<?, ?, ?>> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveProperty(formObject, fieldName, false, currentDepartment);
    }

    @Override
    public Optional<? extends ValueEditor<?, ?, ?>> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveProperty(formObject, fieldName, true, currentDepartment);
    }

    private Optional<PasswordValueEditor> resolveProperty(Object formObject, String fieldName, boolean searchInTypeAnnotation, Department department) {
        try {
            if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, PasswordEditor.class, searchInTypeAnnotation)) {
                return Optional.empty();
            }

            // isAssignableFrom(String.class) passes for String and its supertypes such as Object
            // or CharSequence, and fails for a field of type Integer.
            if (!ObjectUtil.getField(formObject, fieldName).getType().isAssignableFrom(String.class)) {
                throw new RuntimeException("@PasswordEditor can be used only on String interface");
            }

            Optional<PasswordEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, PasswordEditor.class, searchInTypeAnnotation);

            PasswordValueEditorOptions passwordValueEditorOptions = PasswordValueEditorOptions.getEmptyOptions();

            Optional<EditorOptions> editorOptions = annotation.map(PasswordEditor::editorOptions);

            // Options start empty, so withConfirmation stays null unless a later step sets it.
            PasswordValueEditor passwordValueEditor = PasswordValueEditor.getEmptyEditor()
                    .withEditorName(fieldName)
                    .withOptions(passwordValueEditorOptions);
            // The editor is immutable, so each step's result is reassigned; later steps see what
            // earlier ones set.
            passwordValueEditor = ValueEditor.fillValueEditorWithOptions(passwordValueEditor, editorOptions);
            passwordValueEditor = ValidationsResolver.processTextValueEditorValidations(formObject, fieldName, passwordValueEditor, searchInTypeAnnotation);
            passwordValueEditor = ValueEditorDescriptionResolver.processDescription(passwordValueEditor, formObject, fieldName, searchInTypeAnnotation);
            passwordValueEditor = ValueEditorAliasType.aliasEditor(formObject, fieldName, searchInTypeAnnotation, passwordValueEditor);
            // Runs last, with the bean factory and the department, so it works on the fully
            // assembled editor.
            passwordValueEditor = ValueEditorModifier.modifyEditor(formObject, fieldName, searchInTypeAnnotation, passwordValueEditor, beanFactory, department);
            return Optional.of(passwordValueEditor);
        } catch (Throwable e) {
            throw e;
        }
    }
}
