/*
 * Wraps a record field (`target`) together with its editable type and editing context, forwarding
 * reads to the target and sending a `RecordEditationEvent` through `notifier` after each mutation
 * that reports a change. Subfields are wrapped on demand into new `EditedField`s whose editable
 * types are looked up by marc id and which share the same fond provider, department, notifier and
 * saver. `createField` adds a subfield, moves it according to the type's subfield order, announces
 * it and then applies the default value for the current fond and department, which may send a
 * second event.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueHolder;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;
import cz.sollania.portaro.record.edit.FieldMovementDirection;
import cz.sollania.portaro.record.edit.FieldTypeNotDefinedException;
import cz.sollania.portaro.record.edit.RecordEditationEvent;
import cz.sollania.portaro.record.edit.RecordEditationNotifier;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@Slf4j
@AllArgsConstructor
public class EditedField implements Field<EditableFieldType, EditedField> {

    /**
     * One static sorter is shared by all instances and is used only to place newly created
     * subfields.
     */
    @NonNull
    static FieldSorter FIELD_SORTER = new FieldSorter();

    @NonNull
    private final Field<?, ?> target;

    @NonNull
    private final EditableFieldType editableType;

    @NonNull
    private final Provider<Fond> fondProvider;

    @NonNull
    private final Department ctx;

    @NonNull
    private final RecordEditationNotifier notifier;

    @NonNull
    private final RecordSaver recordSaver;

    @Override
    public List<EditedField> getFields() {
        // Builds fresh wrappers on every call in the target's order, so instances are not kept
        // between calls.
        return ListUtil.convert(target.getFields(), subfield -> convertSubfieldToEdited((Field<?, ?>) subfield));
    }

    /**
     * Removes this field from its parent; the marc id is read before removal and the event is sent
     * only if the parent reports that something was removed.
     */
    public void remove() {
        FieldId eventData = target.getMarcId();
        if (target.getParent().remove(target)) {
            notifier.notifyChange(RecordEditationEvent.create("record-field-removal", eventData));
        }
    }

    @Override
    public boolean remove(Field<?, ?> field) {
        // Removes a direct child of the target, capturing its marc id first; nothing is sent when
        // the field was not a child.
        FieldId eventData = field.getMarcId();
        if (target.remove(field)) {
            notifier.notifyChange(RecordEditationEvent.create("record-field-removal", eventData));
            return true;
        } else {
            return false;
        }
    }

    public void deleteEmptyFields() {
        // Works bottom-up: children are pruned recursively first, so the emptiness check below
        // sees the state after their removal and a field left with only empty subfields is removed
        // as well.
        List<EditedField> fields = getFields();
        for (int i = fields.size() - 1; i >= 0; i--) {
            EditedField field = fields.get(i);
            field.deleteEmptyFields();
        }
        if (isEmpty()) {
            remove();
        }
    }

    public void setEditedValue(FieldValueCommand command) {
        // Conversion and assignment are left to the editable type; the event fires only when it
        // reports a change.
        if (editableType.setFieldValue(target, command)) {
            notifier.notifyChange(RecordEditationEvent.create("record-field-value-editation", target.getMarcId()));
        }
    }

    @Override
    public boolean setValue(@NonNull FieldValueHolder value) {
        // Notifies only when the target reports that the value changed.
        if (target.setValue(value)) {
            notifier.notifyChange(RecordEditationEvent.create("record-field-value-setting", target.getMarcId()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean deleteValue() {
        // Notifies only when the target reports that a value was actually deleted.
        if (target.deleteValue()) {
            notifier.notifyChange(RecordEditationEvent.create("record-field-value-deletion", target.getMarcId()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public EditedField createField(@NonNull EmptyFieldCreation command) {
        // The subfield is created first, then the sort rule lists the editable type's subfield
        // codes in declared order; each subfield type must implement `WithCode` or the cast fails.
        // Reordering happens only when the new code appears in that list, e.g. with rule [a, b, c]
        // a new "b" is placed by that rule, while an unknown code stays where created. A
        // `FieldTypeNotDefinedException` is only logged.
        Field<?, ?> subfield = target.createField(command);
        List<String> sortRule = ListUtil.convert(editableType.getSubfieldTypes(), subfieldType -> ((WithCode) subfieldType).getCode());
        if (sortRule.contains(subfield.getCode())) {
            try {
                FIELD_SORTER.reorderFieldByCodeRule(subfield, sortRule);
            } catch (FieldTypeNotDefinedException e) {
                log.warn("Cannot reorder subfield {} by style", subfield, e);
            }
        }
        // Wrapping happens before the default value is applied so that `setEditedValue` sends its
        // own event through the wrapper.
        EditedField editedSubfield = convertSubfieldToEdited(subfield);
        notifier.notifyChange(RecordEditationEvent.create("record-field-creation", subfield.getMarcId()));
        // The default depends on the fond from `fondProvider` and the department `ctx`; with no
        // default the new subfield stays empty.
        editedSubfield.getType().getDefaultValue(fondProvider.get(), ctx)
            .ifPresent(defaultValue -> editedSubfield.setEditedValue(new StringValueCommand(defaultValue)));
        return editedSubfield;
    }

    public void moveField(@NonNull FieldMovementDirection direction) {
        // Swaps this field with its neighbour in the parent, e.g. index 2 moving DOWN swaps with
        // index 3. Index 0 moving UP, the last index moving DOWN and a field not found in the
        // parent (-1) all return without change or event.
        List<? extends Field<?, ?>> allFields = target.getParent().getFields();
        int movedTopfield1Idx = allFields.indexOf(target);
        if (movedTopfield1Idx == -1) return;
        int movedTopfield2Idx = movedTopfield1Idx + (direction == FieldMovementDirection.DOWN ? 1 : -1);
        if (movedTopfield2Idx < 0 || movedTopfield2Idx > allFields.size() - 1) return;
        Field<?, ?> movedTopfield2 = allFields.get(movedTopfield2Idx);
        target.getParent().swapFields(target, movedTopfield2);

        notifier.notifyChange(RecordEditationEvent.create("record-field-movement", target.getMarcId()));
    }

    private EditedField convertSubfieldToEdited(Field<?, ?> subfield) {
        // The editable subfield type is resolved from the subfield's own type marc id, so the
        // editable type must define every subfield type present in the record.
        EditableFieldType editableSubfieldType = editableType.getSubfieldTypeFor(subfield.getType().getMarcId());
        return new EditedField(subfield, editableSubfieldType, fondProvider, ctx, notifier, recordSaver);
    }

    @Override
    public boolean equals(Object obj) {
        // Delegates to the shared `Field.equals` helper so wrappers and plain fields are compared
        // by the same rule.
        return Field.equals(this, obj);
    }

    @Override public String toString() { return "EditedField[" + target + "]"; }

    @Override
    public UUID getId() {
        // Casts the target's id to `UUID`, so this wrapper expects targets with UUID ids.
        return (UUID) target.getId();
    }

    @Override
    public String getNumber() {
        return target.getNumber();
    }

    @Override
    @JsonIgnore
    public EditableFieldType getType() {
        return editableType;
    }

    @Override
    public String getTypeId() {
        return target.getTypeId();
    }

    @Override
    @JsonIgnore
    public int getRepetition() {
        return target.getRepetition();
    }

    @Override
    @JsonIgnore
    @Deprecated
    public int getFieldRepetition() {
        return target.getFieldRepetition();
    }

    @Override
    public boolean isEmpty() {
        return target.isEmpty();
    }

    @Override
    public boolean hasSameValue(Field<?, ?> field) {
        return target.hasSameValue(field);
    }

    @Override
    public Object getValue() {
        return target.getValue();
    }

    @Override
    @JsonIgnore
    public FieldValueHolder getValueHolder() {
        return target.getValueHolder();
    }

    @Override
    @NonNull
    public Text getText() {
        return target.getText();
    }

    @Override
    @Nullable
    public Indicator getInd1() {
        return target.getInd1();
    }

    @Override
    public void setInd1(Indicator ind1) {
        target.setInd1(ind1);
    }

    @Override
    @Nullable
    public Indicator getInd2() {
        return target.getInd2();
    }

    @Override
    public void setInd2(Indicator ind2) {
        target.setInd2(ind2);
    }

    @Override
    public FieldId getMarcId() {
        return target.getMarcId();
    }

    @Override
    public Text getFieldTypeText() {
        return target.getFieldTypeText();
    }

    @Override
    public String getCode() {
        return target.getCode();
    }

    @Override
    @JsonIgnore
    public String getKind() {
        return target.getKind();
    }

    @Override
    public String getRaw() {
        return target.getRaw();
    }

    @Override
    @JsonIgnore
    public FieldContainer<Field<?, ?>> getParent() {
        return target.getParent();
    }

    @Override
    public boolean isOfRecord() {
        return target.isOfRecord();
    }

    @Override
    public boolean isUrl() {
        return target.isUrl();
    }

}
