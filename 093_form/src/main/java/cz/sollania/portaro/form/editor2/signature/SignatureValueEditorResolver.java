/*
 * Builds a signature value editor for a form field that carries the SignatureEditor annotation, or
 * returns an empty Optional when the annotation is absent. Both public entry points delegate to
 * resolveEditor and differ only in the searchInTypeAnnotation flag, which every AnnotationUtil,
 * ValidationsResolver and description lookup receives unchanged. An editor is created empty, given
 * the field name and options (including a can-do-action looked up by bean name through the bean
 * factory), and then passes through validations, annotation editor options and description, in
 * that order.
 */
package cz.sollania.portaro.form.editor2.signature;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.property.CanDoActionProviderFromBeanNameResolver;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor
public class SignatureValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    @NonNull
    private final BeanFactory applicationContext;

    @Override
    public Optional<SignatureValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        // Passes false as searchInTypeAnnotation; resolveByTypeAnnotation is the variant that
        // passes true.
        return resolveEditor(formObject, fieldName, false);
    }

    @Override
    public Optional<SignatureValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true);
    }

    private Optional<SignatureValueEditor> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
        // No editor is built without the annotation, so the later steps only run for annotated
        // fields.
        if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, SignatureEditor.class, searchInTypeAnnotation)) {
            return Optional.empty();
        }
        Optional<SignatureEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, SignatureEditor.class,
                searchInTypeAnnotation);
        // Kept as an Optional and applied later by fillValueEditorWithOptions, after the
        // validations are set.
        Optional<EditorOptions> editorOptions = annotation.map(SignatureEditor::editorOptions);
        SignatureValueEditorOptions signatureValueEditorOptions = SignatureValueEditorOptions.getEmptyOptions();

        Optional<String> canDoActionProviderBean = annotation.map(SignatureEditor::canDoActionProviderBean);
        // An empty bean name counts as no provider, so the options stay empty and the bean factory
        // is not queried.
        if (canDoActionProviderBean.isPresent() && !canDoActionProviderBean.get().isEmpty()) {
            signatureValueEditorOptions = signatureValueEditorOptions
                    .withCanDoAction(CanDoActionProviderFromBeanNameResolver.getCanDoActionFromBeanName(canDoActionProviderBean.get(), formObject, applicationContext));
        }

        SignatureValueEditor signatureValueEditor = SignatureValueEditor.getEmptyEditor()
                .withEditorName(fieldName)
                .withOptions(signatureValueEditorOptions);
        // Each step returns a new editor that replaces the local variable; dropping an assignment
        // would silently lose that step's result.
        signatureValueEditor = ValidationsResolver.processTextValueEditorValidations(formObject, fieldName, signatureValueEditor, searchInTypeAnnotation);
        signatureValueEditor = ValueEditor.fillValueEditorWithOptions(signatureValueEditor, editorOptions);
        signatureValueEditor = ValueEditorDescriptionResolver.processDescription(signatureValueEditor, formObject, fieldName, searchInTypeAnnotation);
        return Optional.of(signatureValueEditor);
    }
}
