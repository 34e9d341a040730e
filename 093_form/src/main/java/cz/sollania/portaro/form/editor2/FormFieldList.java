/*
 * List of form fields whose add methods return the list itself so calls can be chained. When it is
 * created with an object name, that name becomes the prefix for label message codes. Fields can
 * then be added without an explicit label.
 */
package cz.sollania.portaro.form.editor2;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.form.editor2.object.HintAwareObjectValueEditorField;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditorField;

import java.util.ArrayList;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

public class FormFieldList extends ArrayList<FormField<?, ?>> {

    /**
     * Excluded from JSON so that only the fields are serialized; it is null after the no-argument
     * constructor.
     */
    @JsonIgnore private final String labelsMessageCodePrefix;


    public FormFieldList() {
        this(null);
    }


    public FormFieldList(String objectName) {
        labelsMessageCodePrefix = objectName;
    }


    public <OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, EDITOR extends ValueEditor<OPTIONS, VALIDATIONS, EDITOR>> FormFieldList add(
            String fieldName, EDITOR valueEditor) {
        // Assert.notNull throws IllegalArgumentException when the list was built without an object
        // name.
        Assert.notNull(labelsMessageCodePrefix, "Cannot call add without label directly when labelsMessageCodePrefix is not defined");
        return add(fieldName, Texts.ofObjectPropertyMessageCode(labelsMessageCodePrefix, fieldName), valueEditor);
    }

    public <OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, EDITOR extends ValueEditor<OPTIONS, VALIDATIONS, EDITOR>> FormFieldList addIfNotContains(
            String fieldName, EDITOR valueEditor) {
        Assert.notNull(labelsMessageCodePrefix, "Cannot call add without label directly when labelsMessageCodePrefix is not defined");

        // Only field names are compared: if "email" is present, addIfNotContains("email", …)
        // leaves the list unchanged, while plain add performs no such check and allows duplicates.
        if(stream().noneMatch(editedProperty -> editedProperty.getFieldName().equals(fieldName))) {
            return add(fieldName, Texts.ofObjectPropertyMessageCode(labelsMessageCodePrefix, fieldName), valueEditor);
        }
        return this;
    }


    public <OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, EDITOR extends ValueEditor<OPTIONS, VALIDATIONS, EDITOR>> FormFieldList add(
            String fieldName, Text label, EDITOR valueEditor) {
        // This is ArrayList.add, whose boolean result is dropped so that the list itself can be
        // returned for chaining.
        this.add(new ObjectValueEditorField(label, fieldName, valueEditor));
        return this;
    }


    public <OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, EDITOR extends ValueEditor<OPTIONS, VALIDATIONS, EDITOR>> FormFieldList add(
            String fieldName, Text label, @Nullable Text hint, EDITOR valueEditor) {
        // A null hint is passed on unchanged to the field.
        this.add(new HintAwareObjectValueEditorField(label, fieldName, valueEditor, hint));
        return this;
    }
}
