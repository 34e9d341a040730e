/*
 * Wraps the test field types from TestingFieldTypeFactory as editable field types bound to one
 * fond. An instance is made with the static forFond from a fond and an unknown-field-type factory.
 * Each public method builds the plain type with the same arguments and passes it to convert, which
 * marks it always visible and single and attaches a converter for unknown editable subfields of
 * that fond.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(staticName = "forFond")
public class TestingFondedFieldTypeFactory {
    
    @NonNull
    private final Fond fond;
    
    @NonNull
    private final UnknownFieldTypeFactory unknownFieldTypeFactory;
    
    /** Vrátí editovatelné pole pro fond tohoto továrníka */
    @NonNull
    private <V extends ScalarFieldValue<V, VALUE>, VALUE> EditableFieldType<V> convert(SimpleFieldType<V> fieldType) {
        // The unknown-subfield converter comes from this instance's factory, not from the static
        // one used inside TestingFieldTypeFactory.
        return EditableFieldType.ofAlwaysVisibleSingle(
                fieldType, fond,
                unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond));
    }
    
    public EditableFieldType<?> controlfieldType(FieldTypeId id) {
        SimpleFieldType fieldType = TestingFieldTypeFactory.controlfieldType(id);
        return convert(fieldType);
    }
    
    public EditableFieldType<?> datafieldType(FieldTypeId id, String nativeName) {
        SimpleFieldType fieldType = TestingFieldTypeFactory.datafieldType(id, nativeName);
        return convert(fieldType);
    }
    
    public EditableFieldType<?> datafieldType(FieldTypeId id) {
        SimpleFieldType fieldType = TestingFieldTypeFactory.datafieldType(id);
        return convert(fieldType);
    }
    
    public EditableFieldType<?> standardSubfieldType(FieldTypeId id) {
        SimpleFieldType fieldType = TestingFieldTypeFactory.standardSubfieldType(id);
        return convert(fieldType);
    }
    
    public EditableFieldType<?> subfieldType(FieldTypeId id, String nativeName, FieldExportSetting exportSetting, FdefGeneration generation) {
        SimpleFieldType fieldType = TestingFieldTypeFactory.subfieldType(id, nativeName, exportSetting, generation);
        return convert(fieldType);
    }

}
