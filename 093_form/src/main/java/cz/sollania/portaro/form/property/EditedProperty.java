/*
 * Form field model built on SimpleProperty that pairs a property's id, name and text with the
 * value editor used to edit it, plus an optional hint. Instances come only from the static
 * factories, which either copy identity from an existing Property or use one name as both id and
 * name. In JSON, id, name and text are hidden, while getFieldName, getLabel, getEditor and getHint
 * stay visible, and the hint is left out when it is null.
 */
package cz.sollania.portaro.form.property;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.commons.property.SimpleProperty;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.ValueEditor;

public class EditedProperty<E> extends SimpleProperty<E> implements FormField {

    private final ValueEditor<?, ?, ?> editor;
    private Text hint = null;

    private EditedProperty(String id, String name, Text text, ValueEditor<?, ?, ?> editor) {
        super(id, name, text);
        this.editor = editor;
    }

    @Override
    public ValueEditor<?, ?, ?> getEditor() {
        return editor;
    }

    public static <E> EditedProperty<E> createWithProperty(Property<?> property, ValueEditor<?, ?, ?> valueEditor) {
        // Casts the property's id to String, so a property whose id is not a String fails here
        // with a ClassCastException.
        return new EditedProperty<>((String)property.getId(), property.getName(), property.getText(), valueEditor);
    }

    /**
     * Keeps the property's id and name but substitutes the given text, which then becomes the
     * label.
     */
    public static <E> EditedProperty<E> createWithProperty(Property<?> property, Text text, ValueEditor<?, ?, ?> valueEditor) {
        return new EditedProperty<>((String)property.getId(), property.getName(), text, valueEditor);
    }

    public static <E> EditedProperty<E> withGeneratedId(String propertyName, Text label, ValueEditor<?, ?, ?> editor) {
        return new EditedProperty<>(propertyName, propertyName, label, editor);
    }

    @Override
    public Text getLabel() {
        return getText();
    }

    @Override
    public String getFieldName() {
        return getName();
    }

    /**
     * Mutates this instance and returns it so the call can be chained after a factory; no copy is
     * made.
     */
    public EditedProperty<E> withHint(Text hint) {
        this.hint = hint;
        return this;
    }

    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Text getHint() {
        return hint;
    }

    @JsonIgnore
    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    @JsonIgnore
    public Text getText() {
        return super.getText();
    }

    @Override
    @JsonIgnore
    public String getId() {
        // This cast holds because every factory passes a String id to the constructor.
        return (String)super.getId();
    }
}
