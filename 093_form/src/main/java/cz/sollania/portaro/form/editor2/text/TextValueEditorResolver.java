/*
 * Builds a TextValueEditor for one field of a form object from whichever text editor annotation it
 * carries, checked in the fixed order TextEditor, LineTextEditor, BoxTextEditor, RichTextEditor,
 * EmailEditor, UrlEditor, so only the first one found counts and a field with none gets an empty
 * result. Each branch picks the editor type and the EditorOptions annotation, and the Email and
 * Url branches also collect prefix or suffix strings, which are evaluated as SpEL templates
 * against the form object. The editor then passes through validations, editor options, description
 * and the modifier, each step returning a new editor.
 */
package cz.sollania.portaro.form.editor2.text;

import cz.sollania.portaro.commons.template.spel.SpElTemplateEngine;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.formobject.AnnotationTemplateFormObjectRootObject;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.beans.factory.BeanFactory;

@AllArgsConstructor
public class TextValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    /**
     * Handed only to ValueEditorModifier in the last build step, together with the department.
     */
    @NonNull
    private final BeanFactory applicationContext;

    @Override
    public Optional<TextValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        // Passes false as the search flag, which goes on to every AnnotationUtil lookup and every
        // later build step.
        return resolveProperty(formObject, fieldName, false, currentDepartment);
    }

    @Override
    public Optional<TextValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        // Same resolution with the search flag set to true; the flag is the only difference from
        // resolve.
        return resolveProperty(formObject, fieldName, true, currentDepartment);
    }

    private Optional<TextValueEditor> resolveProperty(Object formObject, String fieldName, boolean searchInTypeAnnotation, Department department) {
        // Stays null unless a branch needs a type, threshold, prefix or suffix; the editor then
        // carries no options object.
        TextValueEditorOptions textValueEditorOptions = null;
        Optional<String> prefix = Optional.empty();
        Optional<String> suffix = Optional.empty();
        Optional<Boolean> includePrefixAndSuffixToModel = Optional.empty();
        // Assigned in each matching branch, so it is always set once the method reaches the build
        // steps.
        Optional<EditorOptions> editorOptions;
        // LineTextEditor leaves the options null, and so does TextEditor of the default type TEXT
        // without a threshold, so the editor is built without options for them.
        if (AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, TextEditor.class, searchInTypeAnnotation)) {
            Optional<TextEditor> editorAnnotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, TextEditor.class, searchInTypeAnnotation);
            editorOptions = editorAnnotation.map(TextEditor::editorOptions);
            // Another type than TEXT (e.g. TEXTAREA) goes to the options, as the other annotations' types do.
            Optional<TextValueEditorType> type = editorAnnotation.map(TextEditor::type).filter(editorType -> editorType != TextValueEditorType.TEXT);
            if (type.isPresent()) {
                // For example type = TEXTAREA gives options holding only that type; a threshold,
                // if any, is added below.
                textValueEditorOptions = TextValueEditorOptions.getEmptyOptions().withType(type.get());
            }
            // A negative threshold (the default) means the editor never switches to a textarea.
            Optional<Integer> switchToTextareaThreshold = editorAnnotation.map(TextEditor::switchToTextareaThreshold).filter(threshold -> threshold >= 0);
            if (switchToTextareaThreshold.isPresent()) {
                // Reuses options that already hold a type, else starts from empty ones; for
                // example type TEXT with threshold 50 yields options holding only the threshold
                // 50.
                textValueEditorOptions = (textValueEditorOptions != null ? textValueEditorOptions : TextValueEditorOptions.getEmptyOptions()).withSwitchToTextareaThreshold(switchToTextareaThreshold.get());
            }
        } else if (AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, LineTextEditor.class, searchInTypeAnnotation)) {
            editorOptions = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, LineTextEditor.class, searchInTypeAnnotation).map(LineTextEditor::editorOptions);
        } else if (AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, BoxTextEditor.class, searchInTypeAnnotation)) {
            editorOptions = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, BoxTextEditor.class, searchInTypeAnnotation).map(BoxTextEditor::editorOptions);
            // BoxTextEditor and RichTextEditor fix the type and never carry a prefix or suffix.
            textValueEditorOptions = TextValueEditorOptions.getEmptyOptions().withType(TextValueEditorType.TEXTAREA);
        } else if (AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, RichTextEditor.class, searchInTypeAnnotation)) {
            editorOptions = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, RichTextEditor.class, searchInTypeAnnotation).map(RichTextEditor::editorOptions);
            textValueEditorOptions = TextValueEditorOptions.getEmptyOptions().withType(TextValueEditorType.RICH_TEXTAREA);
        } else if (AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, EmailEditor.class, searchInTypeAnnotation)) {
            Optional<EmailEditor> editorAnnotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, EmailEditor.class, searchInTypeAnnotation);
            editorOptions = editorAnnotation.map(EmailEditor::editorOptions);
            textValueEditorOptions = TextValueEditorOptions.getEmptyOptions().withType(TextValueEditorType.EMAIL);
            // The empty default suffix is filtered out, so an unset suffix leaves the options'
            // suffix null instead of evaluating an empty template.
            suffix = editorAnnotation.map(EmailEditor::suffix).filter(s -> !s.isEmpty());
        } else if (AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, UrlEditor.class, searchInTypeAnnotation)) {
            Optional<UrlEditor> editorAnnotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, UrlEditor.class, searchInTypeAnnotation);
            editorOptions = editorAnnotation.map(UrlEditor::editorOptions);
            textValueEditorOptions = TextValueEditorOptions.getEmptyOptions().withType(TextValueEditorType.URL);
            prefix = editorAnnotation.map(UrlEditor::prefix).filter(s -> !s.isEmpty());
            suffix = editorAnnotation.map(UrlEditor::suffix).filter(s -> !s.isEmpty());
            // The include flag is recorded only when there is something to include; with neither
            // prefix nor suffix it stays null even if the annotation sets it to true.
            if (prefix.isPresent() || suffix.isPresent()) {
                includePrefixAndSuffixToModel = editorAnnotation.map(UrlEditor::includePrefixAndSuffixToModel);
            }
        } else {
            // No supported annotation, so no editor is built and none of the build steps run.
            return Optional.empty();
        }

        // Only the Email and Url branches fill prefix or suffix, and both have already created the
        // options, so textValueEditorOptions is non-null here.
        if (prefix.isPresent()) {
            String evaluatedPrefix = processTemplate(formObject, prefix.get());
            textValueEditorOptions = textValueEditorOptions.withPrefix(evaluatedPrefix);
        }
        if (suffix.isPresent()) {
            String evaluatedSuffix = processTemplate(formObject, suffix.get());
            textValueEditorOptions = textValueEditorOptions.withSuffix(evaluatedSuffix);
        }
        if (includePrefixAndSuffixToModel.isPresent()) {
            textValueEditorOptions = textValueEditorOptions.withIncludePrefixAndSuffixToModel(includePrefixAndSuffixToModel.get());
        }

        // Options are set first; then validations, EditorOptions, description and the modifier are
        // applied in that order, each taking and returning the editor, so the modifier receives
        // the editor with every earlier setting in place.
        TextValueEditor textValueEditor = TextValueEditor.getEmptyEditor().withEditorName(fieldName).withOptions(textValueEditorOptions);
        textValueEditor = ValidationsResolver.processTextValueEditorValidations(formObject, fieldName, textValueEditor, searchInTypeAnnotation);
        textValueEditor = ValueEditor.fillValueEditorWithOptions(textValueEditor, editorOptions);
        textValueEditor = ValueEditorDescriptionResolver.processDescription(textValueEditor, formObject, fieldName, searchInTypeAnnotation);
        textValueEditor = ValueEditorModifier.modifyEditor(formObject, fieldName, searchInTypeAnnotation, textValueEditor, applicationContext, department);

        return Optional.of(textValueEditor);
    }

    private String processTemplate(Object formObject, String value) {
        // A new engine is made for each template; the root object wraps the form object so the
        // expression is evaluated against it.
        return new SpElTemplateEngine().evaluate(value, new AnnotationTemplateFormObjectRootObject(formObject));
    }

}
