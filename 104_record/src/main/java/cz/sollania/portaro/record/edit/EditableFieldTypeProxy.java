/*
 * Wraps a field type that has no subfields of its own, fixing its display type and value editor at
 * construction. Its subfield list is always empty, yet a lookup by id does not throw.
 * getSubfieldTypeFor builds an unknown subfield type through UnknownFieldTypeFactory and wraps it
 * with no default value, the unknown setting and an empty hidden editor. Default values for the
 * field itself come from the resolver, keyed by the field's MARC id, fond and department.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.hidden.HiddenValueEditor;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeProxy;
import cz.sollania.portaro.record.detail.UnknownFieldTypeFactory;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueResolver;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@SuppressWarnings("rawtypes")
public class EditableFieldTypeProxy extends FieldTypeProxy implements EditableFieldType {

    @NonNull
    @Getter
    private final FieldDisplayType displayType;

    @NonNull
    @Getter
    private final ValueEditor<?, ?, ?> editor;

    @NonNull
    private final DefaultFieldValueResolver defaultFieldValueResolver;

    /**
     * Applied on every lookup, so repeated lookups of the same id produce distinct unknown
     * subfield objects.
     */
    @NonNull
    private final Function<FieldTypeId, FieldType> unknownSubfieldTypeFactory
            = UnknownFieldTypeFactory::createDefaultUnknownSubfieldType;

    @NonNull
    private final Function<FieldType, EditableSubfieldType> toEditableSubfieldTypeConverter
            = new SubfieldTypeToEditableConverter();

    public EditableFieldTypeProxy(@NonNull FieldType target,
                                  @NonNull DefaultFieldValueResolver defaultFieldValueResolver,
                                  @NonNull FieldDisplayType displayType,
                                  @NonNull ValueEditor<?, ?, ?> editor) {
        super(target);
        this.defaultFieldValueResolver = defaultFieldValueResolver;
        this.displayType = displayType;
        this.editor = editor;
    }

    @Override @NonNull
    public List<EditableFieldType> getSubfieldTypes() {
        return List.of();
    }

    @Override
    public @NonNull EditableFieldType getSubfieldTypeFor(FieldTypeId fieldTypeId) {
        FieldType target = this.unknownSubfieldTypeFactory.apply(fieldTypeId);

        return this.toEditableSubfieldTypeConverter.apply(target);
    }

    @Override
    public boolean isEntryElement() {
        return false;
    }

    @Override
    public Optional<@NotBlank String> getDefaultValue(@NonNull Fond fond, @NonNull Department ctx) {
        // An empty result leaves the field without a preset value when
        // EditedRecordDetail.createField creates it.
        return this.defaultFieldValueResolver.findOn(this.getMarcId(), fond, ctx);
    }

    @NoArgsConstructor
    private static class SubfieldTypeToEditableConverter implements Function<FieldType, EditableSubfieldType> {

        @Override
        public EditableSubfieldType apply(FieldType subfieldType) {
            // Every subfield wrapped here is hidden, not an entry element, sorted last and has no
            // default value, whatever id it was created for.
            return new EditableSubfieldType(subfieldType, DefaultFieldValueResolver.noneReturning(),
                    EditableSubfieldSetting.unknown(), HiddenValueEditor.getEmptyEditor());
        }
    }
}
