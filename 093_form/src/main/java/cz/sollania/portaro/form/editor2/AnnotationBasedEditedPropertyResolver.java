/*
 * Builds the editable description of one field of a form object from annotations on that field.
 * The label comes from FormPropertyLabel, or else from a message code made of the class's simple
 * name and the field name. The optional hint comes from FormPropertyHint, and the value editor
 * comes from the first injected resolver that produces one. The same editor lookup is also offered
 * in a mode that asks each resolver for its type-annotation answer instead.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.commons.property.SimpleProperty;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.property.EditedPropertyResolver;
import cz.sollania.portaro.form.property.FormPropertyHint;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.property.ValueEditorFromTypeAnnotationsResolver;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AnnotationBasedEditedPropertyResolver implements EditedPropertyResolver, ValueEditorFromTypeAnnotationsResolver {

    /**
     * Asked in list order, so the order decides which resolver wins when several could answer;
     * with an empty list no editor is found and resolve returns empty.
     */
    @NonNull private final List<AnnotationsAwareValueEditorResolver> valueEditorAnnotationsResolvers;


    @Override
    public Optional<EditedProperty<?>> resolve(Object formObject, String fieldName, Department department) {

        Property<Object> property = SimpleProperty.ofObjectProperty(formObject.getClass().getSimpleName(), fieldName);
        Text label = getLabel(formObject, fieldName);
        Optional<? extends ValueEditor<?, ?, ?>> optValueEditor = getValueEditor(formObject, fieldName, false, department);
        Optional<Text> hint = getHint(formObject, fieldName);

        // An editor is required: when no resolver answers, the result is empty even though a label
        // and perhaps a hint exist; a present hint is attached with withHint, otherwise the
        // property is created without one.
        return hint
                .map(text -> optValueEditor.<EditedProperty<?>>map(valueEditor -> EditedProperty.createWithProperty(property, label, valueEditor).withHint(text)))
                .orElseGet(() -> optValueEditor.<EditedProperty<?>>map(valueEditor -> EditedProperty.createWithProperty(property, label, valueEditor)));
    }


    @Override
    public Optional<? extends ValueEditor<?, ?, ?>> resolveFromTypeAnnotations(Object formObject, String fieldName, Department department) {
        // Same lookup as in resolve, but with the flag set so each resolver's
        // resolveByTypeAnnotation is called instead of resolve.
        return getValueEditor(formObject, fieldName, true, department);
    }


    private Text getLabel(Object formObject, String fieldName) {
        // Example: with no label annotation on field "email" of an object of class UserForm, the
        // label is the message-code text built from "UserForm" and "email".
        return AnnotationUtil.findAnnotation(formObject, fieldName, FormPropertyLabel.class)
                .map(formPropertyLabel -> (Text)Texts.ofCurlyBracesFormat(formPropertyLabel.value()))
                .orElseGet(() -> Texts.ofObjectPropertyMessageCode(formObject.getClass().getSimpleName(), fieldName));
    }


    private Optional<Text> getHint(Object formObject, String fieldName) {
        return AnnotationUtil.findAnnotation(formObject, fieldName, FormPropertyHint.class)
                .map(formPropertyLabel -> Texts.ofCurlyBracesFormat(formPropertyLabel.value()));
    }


    /**
     * The stream is lazy, so resolvers after the first one returning a present Optional are never
     * called; empty answers are filtered out rather than ending the search.
     */
    private Optional<? extends ValueEditor<?, ?, ?>> getValueEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation, Department department) {
        return valueEditorAnnotationsResolvers.stream()
                .map(resolver -> searchInTypeAnnotation
                        ? resolver.resolveByTypeAnnotation(formObject, fieldName, department)
                        : resolver.resolve(formObject, fieldName, department))
                .filter(Optional::isPresent)
                .findFirst()
                .map(Optional::get);
    }
}
