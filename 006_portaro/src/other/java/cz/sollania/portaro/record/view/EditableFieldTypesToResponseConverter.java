/*
 * Turns a record's editable field types into a tree of ViewableEditableFieldType responses for an
 * edit form. convert keeps only types with an editable display type, drops types that have a
 * complex refholder, sorts the rest by editation order and maps each one through convertSingle.
 * convertSingle calls convert again on the type's subfield types, so the depth of the result
 * follows the field type tree. At each level, a map from fond to entry field type is resolved once
 * and used to mark the entry field of each fond.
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
import lombok.val;

@RequiredArgsConstructor
public class EditableFieldTypesToResponseConverter {

  @NonNull
  private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
  @NonNull
  private final FieldValueEditorLoader fieldValueEditorLoader;

  /**
   * An empty input list gives an empty result, and each recursion level resolves its own
   * fond-to-entry map.
   */
  @NonNull
  public List<ViewableEditableFieldType> convert(
      @NonNull Record record,
      @NonNull List<? extends EditableFieldType<?>> subfieldTypes
  ) {
    // This runs before the refholder filter, so the fonds of types removed below still take part
    // in the lookup.
    val recordableFondEntryFieldTypes = recordEntryFieldTypeIdResolver.getRecordableFondEntryNativeSubfieldTypes(
        ListUtil.convert(subfieldTypes, EditableFieldType::getEffectiveFond)
    );
    // The parameter is reassigned here, so the stream below sees only the types without a complex
    // refholder.
    subfieldTypes = ListUtil.filter(subfieldTypes, ft -> FieldType.getComplexRefholderOf(ft).isEmpty());
    // Filtering comes before sorting, so the comparator orders only types that will be returned.
    return subfieldTypes.stream()
        .filter(editableFieldType -> FieldDisplayType.ALL_EDITABLE.contains(editableFieldType.getDisplayType()))
        .sorted(EditableFieldType.EDITATION_ORDER_COMPARATOR)
        .map(editableFieldType -> convertSingle(record, editableFieldType, recordableFondEntryFieldTypes))
        .toList();
  }

  @NonNull
  private ViewableEditableFieldType convertSingle(
      @NonNull Record record,
      EditableFieldType<?> editableFieldType,
      Map<Fond, FieldTypeId> recordableFondEntryFieldTypes
  ) {
    // Argument order must match the ViewableEditableFieldType constructor. The editor is null when
    // the loader yields none. The last argument is true only when this type's field type id equals
    // the id mapped to its effective fond. A fond with no mapping gives null, and equals(null)
    // gives false.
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
        editableFieldType.getDisplayType(),
        getEditNote(editableFieldType),
        editableFieldType.getFieldTypeId().equals(recordableFondEntryFieldTypes.get(editableFieldType.getEffectiveFond()))
    );
  }

  /**
   * Codes listed among the indicator field codes cannot be reordered, while every other code can.
   */
  private boolean isReorderable(EditableFieldType<?> editableFieldType) {
    return !FieldTypes.INDICATORS_FIELD_CODES.contains(editableFieldType.getCode());
  }

  @Nullable
  private String getSingleLinkedRecordSubfieldTypeId(
      @NonNull Record record,
      EditableFieldType<?> fieldType
  ) {
    if (fieldType.getFormula().isEmpty()) {
      return null;
    } else if (fieldType.getFormula().get() instanceof ForwardRef<?> ref) {
      if (ref.pointer().isSelfRecord()) {
        return null;
      } else {
        return null;
      }
    } else if (fieldType.getFormula().get() instanceof Cache<?> cache
      && cache.operand() instanceof ForwardRef<?> operandRef) {
      if (operandRef.pointer().isSelfRecord()) {
        return null;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * For a field type id with value X, the message code is field.editNote.X. Texts.ofDefaulted
   * pairs it with an empty text as the fallback.
   */
  private Text getEditNote(EditableFieldType<?> editableFieldType) {
    val columnMessageCode = Texts.ofMessageCoded("field.editNote.%s".formatted(editableFieldType.getFieldTypeId().value()));
    return Texts.ofDefaulted(columnMessageCode, Texts.ofEmpty());
  }
}
