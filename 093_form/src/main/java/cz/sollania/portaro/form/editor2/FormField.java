/*
 * One field of a form, made of a label, a field name and the value editor for it. The static
 * factory builds a field that also carries a hint, giving it a copy of the editor whose editor id
 * is taken from the property's id.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.form.editor2.object.HintAwareObjectValueEditorField;

public interface FormField<OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations> {

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations> FormField<OPTIONS, VALIDATIONS> createWithPropertyAndHint(
            Property<?> property, Text label, Text hint, ValueEditor<?, ?, ?> valueEditor) {
        // The property id is cast to String, so an id of another type throws ClassCastException
        // here; the raw construction is used because the editor's generic types are unknown.
        return new HintAwareObjectValueEditorField(
                label,
                property.getName(),
                valueEditor.withEditorId((String)property.getId()),
                hint);
    }


    Text getLabel();

    String getFieldName();

    <EDITOR extends ValueEditor<OPTIONS, VALIDATIONS, EDITOR>> EDITOR getEditor();
}
