/*
 * Builds the editor for a field marked @ObjectEditor, whose value is itself a form object. It
 * reads the field's current value through a SpEL property path, takes the first element if that
 * value is a collection, and falls back to a prototype from the named bean when nothing is there.
 * It binds that object to its parent form, derives a form from it, and puts that form's fields
 * into the editor's options. Both public methods share one routine and differ only in the flag for
 * including type-use annotations.
 */
package cz.sollania.portaro.form.editor2.object;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.FormObjectPrototypeFactory;
import cz.sollania.portaro.form.editor2.ObjectEditorSubForm;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.util.Collection;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.expression.spel.standard.SpelExpressionParser;

@AllArgsConstructor
public class ObjectValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    @NonNull
    private final FormByFormObjectFactory formByFormObjectFactory;

    @NonNull
    private final FormObjectPrototypeFactory formObjectPrototypeFactory;

    @Override
    public Optional<ObjectValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, false, currentDepartment);
    }

    @Override
    public Optional<ObjectValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true, currentDepartment);
    }

    private Optional<ObjectValueEditor> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation,
                                                     Department department) {
        try {
            // Returns empty, not an error, when the annotation is absent, so other resolvers can
            // try the field.
            if ( ! AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, ObjectEditor.class, searchInTypeAnnotation)) {
                return Optional.empty();
            }

            Optional<ObjectEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, ObjectEditor.class, searchInTypeAnnotation);

            Optional<EditorOptions> editorOptions = annotation.map(ObjectEditor::editorOptions);
            // isNoneBlank on one string drops a null, empty or whitespace-only name, so a missing
            // prototypeBeanName fails here before any value is read.
            Optional<String> prototypeBeanName = annotation.map(ObjectEditor::prototypeBeanName).filter(StringUtils::isNoneBlank);
            if (prototypeBeanName.isEmpty()) {
                throw new RuntimeException("Use ‘prototypeBeanName‘ in @ObjectEditor to specify ObjectValueEditor prototype");
            }

            // The field name is parsed as a SpEL expression and evaluated against formObject, so a
            // property path such as a nested bean property works as well as a plain name.
            Object objectValueEditorFormObject = new SpelExpressionParser().parseRaw(fieldName).getValue(formObject);

            // a collection-valued field is edited through its first element
            if (objectValueEditorFormObject instanceof Collection<?> collection){
                // An empty collection is treated like a null value, so it falls through to the
                // prototype below.
                if (collection.isEmpty()) {
                    objectValueEditorFormObject = null;
                } else {
                    // For a list [a, b] this takes a; for other collections it takes whatever
                    // comes first in iteration order.
                    objectValueEditorFormObject = collection.toArray()[0];
                }
            }

            if (objectValueEditorFormObject == null) {
                // The prototype bean gets the parent formObject too, so it can be built from the
                // surrounding form's state.
                objectValueEditorFormObject = formObjectPrototypeFactory.getPrototypeFromBeanName(prototypeBeanName.get(), formObject);
            }
            if ( ! (objectValueEditorFormObject instanceof ObjectEditorSubForm)) {
                throw new UnsupportedOperationException("Class " + objectValueEditorFormObject.getClass().getName() + " does not implement ObjectEditorSubForm interface.");
            }
            // The cast is unchecked; the value edited from here on is whatever withParentForm
            // returns.
            objectValueEditorFormObject = ((ObjectEditorSubForm<Object, ?>) objectValueEditorFormObject).withParentForm(formObject);

            // Creating the form and then adding fields are two steps; the field list read below
            // comes from the second step's result.
            Form formSetting = formByFormObjectFactory.createFormByFormObject(objectValueEditorFormObject, department);
            formSetting = formByFormObjectFactory.addFieldsByFormObject(formSetting, objectValueEditorFormObject, department);

            ObjectValueEditorOptions objectValueEditorOptions = ObjectValueEditorOptions.getEmptyOptions()
                    .withFields(formSetting.getFields());

            ObjectValueEditor objectValueEditor = ObjectValueEditor.getEmptyEditor().withOptions(objectValueEditorOptions);
            objectValueEditor = ValidationsResolver.processCommonValueEditorValidations(formObject, fieldName, objectValueEditor, searchInTypeAnnotation);
            objectValueEditor = ValueEditor.fillValueEditorWithOptions(objectValueEditor, editorOptions);
            return Optional.of(objectValueEditor);
        } catch (Throwable e) {
            throw e;
        }

    }
}
