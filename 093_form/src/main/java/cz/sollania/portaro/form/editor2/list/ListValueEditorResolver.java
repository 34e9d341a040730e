/*
 * Builds a ListValueEditor for a form field carrying @ListEditor, looking either on the field
 * alone or, through resolveByTypeAnnotation, in its type annotations as well. It resolves the item
 * sub editor from the field's type annotations and takes a new-item prototype either from a named
 * bean or from the field type, then packs both into the options. The editor then runs through a
 * fixed chain of shared processors: annotation editor options, common validations, localizations,
 * alias type and modifiers. Each step's result feeds the next.
 */
package cz.sollania.portaro.form.editor2.list;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.FormObjectPrototypeFactory;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.ValueEditorLocalizationsHelper;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.property.ValueEditorFromTypeAnnotationsResolver;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.core.annotation.AnnotationConfigurationException;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"valueEditorFromTypeAnnotationsResolver",
        "formObjectPrototypeFactory", "beanFactory"})))
public class ListValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    @NonNull
    private final ValueEditorFromTypeAnnotationsResolver valueEditorFromTypeAnnotationsResolver;
    @NonNull
    private final FormObjectPrototypeFactory formObjectPrototypeFactory;
    @NonNull
    private final BeanFactory beanFactory;

    @Override
    public Optional<ListValueEditor<?, ?>> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, false, currentDepartment);
    }

    @Override
    public Optional<ListValueEditor<?, ?>> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true, currentDepartment);
    }

    // Returns empty only when the annotation is absent. If the annotation is present but no inner
    // editor annotation exists, this throws AnnotationConfigurationException instead.
    private Optional<ListValueEditor<?, ?>> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation, Department department) {
        if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, ListEditor.class, searchInTypeAnnotation)) {
            return Optional.empty();
        }
        Optional<ListEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, ListEditor.class, searchInTypeAnnotation);
        Optional<EditorOptions> editorOptions = annotation.map(ListEditor::editorOptions);
        // A blank bean name counts as no name, so the prototype then comes from the field type.
        Optional<String> prototypeBeanName = annotation.map(ListEditor::prototypeBeanName)
                .filter(StringUtils::isNoneBlank);

        // Merges the two opposite attributes into one flag that is true when either asks for no
        // auto-creation. With the defaults (false, true) the flag is false; setting
        // autoCreateNewItemIfRequired = false makes it true.
        Optional<Boolean> dontAutoCreateNewItemIfRequired = annotation.map(listEditor -> listEditor.dontAutoCreateNewItemIfRequired() || !listEditor.autoCreateNewItemIfRequired());

        ValueEditor<?, ?, ?> subValueEditor = valueEditorFromTypeAnnotationsResolver.resolveFromTypeAnnotations(
                formObject,
                fieldName,
                department).orElseThrow(() -> new AnnotationConfigurationException("No inner value editor annotation present"));
        // The prototype is fetched from the named bean when a name is given, otherwise from the
        // field type.
        Object prototype;
        if (prototypeBeanName.isPresent()) {
            prototype = formObjectPrototypeFactory.getPrototypeFromBeanName(prototypeBeanName.get(), formObject);
        } else {
            prototype = formObjectPrototypeFactory.getPrototypeFromType(formObject, fieldName);
        }

        // Raw types let the wildcard-typed sub editor and the Object prototype be stored without
        // generic mismatches.
        ListValueEditorOptions listValueEditorOptions = ((ListValueEditorOptions) ListValueEditorOptions.getEmptyOptions())
                .withSubEditor(subValueEditor)
                .withNewItemPrototype(prototype);

        // The flag is set only when the annotation was found; otherwise it stays null in the
        // options.
        if (dontAutoCreateNewItemIfRequired.isPresent()) {
            listValueEditorOptions = listValueEditorOptions.withDontAutoCreateNewItemIfRequired(dontAutoCreateNewItemIfRequired.get());
        }

        ListValueEditor listValueEditor = ListValueEditor.getEmptyEditor()
                .withOptions(listValueEditorOptions);
        // Order matters here: each processor receives the editor produced by the previous one, and
        // modifiers run last, so they get the fully assembled editor.
        listValueEditor = ValueEditor.fillValueEditorWithOptions(listValueEditor, editorOptions);
        listValueEditor = ValidationsResolver.processCommonValueEditorValidations(
                formObject,
                fieldName,
                listValueEditor,
                searchInTypeAnnotation);
        listValueEditor = ValueEditorLocalizationsHelper.processLocalizations(listValueEditor, formObject, fieldName, searchInTypeAnnotation);
        listValueEditor = ValueEditorAliasType.aliasEditor(formObject, fieldName, searchInTypeAnnotation, listValueEditor);
        listValueEditor = ValueEditorModifier
                .modifyEditor(formObject, fieldName, searchInTypeAnnotation, listValueEditor, beanFactory, department);
        // This point is reached only after every step has succeeded, so the result is always
        // present here.
        return Optional.of(listValueEditor);
    }
}
