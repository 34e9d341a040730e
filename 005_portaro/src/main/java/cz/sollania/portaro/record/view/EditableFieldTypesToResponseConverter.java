/*
 * Turns a record's editable field types into the tree of ViewableEditableFieldType responses sent
 * to the record editor. The public convert keeps only types whose display type may reach the
 * editor, sorts them into editing order and maps each through convertSingle. convertSingle calls
 * convert again on the type's subfield types, so every nesting level is filtered, sorted and
 * converted the same way. Each type's flags come from the type itself, from the editor loader and
 * from a fond-to-entry-field map that convert resolves once for each list.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.fn.Cache;
import cz.sollania.portaro.record.detail.fn.ForwardRef;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldDisplayType;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EditableFieldTypesToResponseConverter {

    @NonNull private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
    @NonNull private final FieldValueEditorLoader fieldValueEditorLoader;

    @NonNull
    public List<ViewableEditableFieldType> convert(@NonNull Record record, @NonNull List<? extends EditableFieldType<?>> subfieldTypes) {
        // The map is resolved once per list, from the effective fonds of all the given types and
        // before filtering, so convertSingle can look up each type's fond without another resolver
        // call.
        var recordableFondEntryFieldTypes = recordEntryFieldTypeIdResolver.getRecordableFondEntryNativeSubfieldTypes(ListUtil.convert(subfieldTypes, EditableFieldType::getEffectiveFond));
        return subfieldTypes.stream()
                .filter(editableFieldType -> FieldDisplayType.ALL_PASSABLE_TO_RECORD_EDITOR.contains(editableFieldType.getDisplayType()))
                .sorted(EditableFieldType.EDITATION_ORDER_COMPARATOR)
                .map(editableFieldType -> convertSingle(record, editableFieldType, recordableFondEntryFieldTypes))
                .toList();
    }

    @NonNull
    private ViewableEditableFieldType convertSingle(@NonNull Record record, EditableFieldType<?> editableFieldType, Map<Fond, FieldTypeId> recordableFondEntryFieldTypes) {
        // The last argument is true only when the type's field type id equals the entry field type
        // mapped to its effective fond. A fond with no mapping yields null from the map, and
        // equals(null) gives false.
        return new ViewableEditableFieldType(
                editableFieldType.getId(),
                editableFieldType.getText(),
                fieldValueEditorLoader.getEditorIfDatatyped(editableFieldType).orElse(null),
                editableFieldType.isRegenerable(),
                editableFieldType.isRepeatable(),
                isReorderable(editableFieldType),
                editableFieldType.isRequired(),
                getSingleLinkedRecordSubfieldTypeId(record, editableFieldType),
                convert(record, editableFieldType.getSubfieldTypes()),
                editableFieldType.getCode(),
                getDisplayType(editableFieldType),
                getEditNote(editableFieldType),
                editableFieldType.getFieldTypeId().equals(recordableFondEntryFieldTypes.get(editableFieldType.getEffectiveFond()))
        );
    }

    @NonNull
    private static FieldDisplayType getDisplayType(EditableFieldType<?> editableFieldType) {
        // A type with a complex refholder is hidden, even though the filter in convert accepted it
        // by its own display type.
        var complexSubfield = FieldType.getComplexRefholderOf(editableFieldType).isPresent();
        if (complexSubfield) return FieldDisplayType.HIDDEN;
        return editableFieldType.getDisplayType();
    }

    private boolean isReorderable(EditableFieldType<?> editableFieldType) {
        // Types whose code is an indicator field code cannot be reordered; all other types can.
        return ! FieldTypes.INDICATORS_FIELD_CODES.contains(editableFieldType.getCode());
    }

    @Nullable
    private String getSingleLinkedRecordSubfieldTypeId(@NonNull Record record, EditableFieldType<?> fieldType) {
        if (fieldType.getFormula().isEmpty()) return null;
        if (fieldType.getFormula().get() instanceof ForwardRef ref) {
            if (ref.pointer().isSelfRecord()) return null;
            return null;
        }
        if (fieldType.getFormula().get() instanceof Cache cache && cache.operand() instanceof ForwardRef ref) {
            if (ref.pointer().isSelfRecord()) return null;
            return null;
        }
        return null;
    }

    private Text getEditNote(EditableFieldType<?> editableFieldType) {
        // Looks up a localized message keyed by the field type id, so an id value d245 gives the
        // key field.editNote.d245. When no such message exists, it falls back to empty text.
        Text columnMessageCode = Texts.ofMessageCoded("field.editNote.%s".formatted(editableFieldType.getFieldTypeId().value()));
        return Texts.ofDefaulted(columnMessageCode, Texts.ofEmpty());
    }

}
