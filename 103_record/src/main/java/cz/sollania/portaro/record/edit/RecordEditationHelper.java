/*
 * Writes single values into a record under edit by locating or creating a top field and, beneath
 * it, a subfield, then passing a FieldEditationCommand for that field to the injected
 * RecordFieldEditor. The typed setters wrap their value in the matching value command and all
 * funnel into setRecordIdSubfieldValue. The complex-authority and top-field setters build their
 * own commands. Every field lookup goes through reuseOrCreateField, which either returns the first
 * field of a type or appends a new empty one. The string-based setters return early on blank
 * input, so no fields are created for it.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.CreatableFieldContainer;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.BooleanValueCommand;
import cz.sollania.portaro.record.detail.value.DateValueCommand;
import cz.sollania.portaro.record.detail.value.DatetimeRangeValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.MultilabeledPredefinedMissingRecordValueCommand;
import cz.sollania.portaro.record.detail.value.NumberValueCommand;
import cz.sollania.portaro.record.detail.value.StringValueCommand;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordEditationHelper {

    @NonNull
    private final RecordFieldEditor recordFieldEditor;

    /**
     * Puts the value on a subsubfield of the main subfield as a multilabeled predefined
     * missing-record command for subsubfieldTypeId, resolved in the given department context.
     */
    public void setComplexAuthorityStringSubfieldValue(@NonNull String value, boolean reuseExistingTopField, FieldTypeId topfieldTypeId,
                                                FieldTypeId mainSubfieldTypeId, FieldTypeId subsubfieldTypeId,
                                                RecordEditation editation, @NonNull Department ctx) {
        // Returning before any lookup means a blank value creates no top field or subfield.
        if (value.isBlank()) {
            return;
        }

        Field<?> topField = reuseOrCreateField(reuseExistingTopField, topfieldTypeId, editation);
        // The main subfield is always reused when one of its type exists, while reuse of the top
        // field is left to the caller.
        Field<?> mainSubfield = reuseOrCreateField(true, mainSubfieldTypeId, topField);
        FieldEditationCommand command = FieldEditationCommand.of(editation.getRecord(), mainSubfield.getFieldId(),
                MultilabeledPredefinedMissingRecordValueCommand.ofSingle(subsubfieldTypeId, value, ctx))
                .notCreateMissingHierarchy();
        recordFieldEditor.editField(editation, command);

    }

    public void setStringSubfieldValue(@NonNull String value, boolean reuseExistingTopField, FieldTypeId topfieldTypeId,
                                       boolean reuseExistingSubfield, FieldTypeId subfieldTypeId,
                                       RecordEditation recordEditation, Department ctx, UserAuthentication currentAuth) {
        // Only the string setters check for blank input; the date, number, boolean and range
        // setters pass their value straight through.
        if (value.isBlank()) {
            return;
        }
        setRecordIdSubfieldValue(new StringValueCommand(value, ctx, currentAuth), reuseExistingTopField, topfieldTypeId, reuseExistingSubfield, subfieldTypeId,
                recordEditation);
    }

    /**
     * The date, number, boolean and datetime-range setters differ only in which value command
     * wraps the value before delegating.
     */
    public void setDateSubfieldValue(@NonNull LocalDate value, boolean reuseExistingTopField, FieldTypeId topfieldTypeId,
                                     boolean reuseExistingSubfield, FieldTypeId subfieldTypeId,
                                     RecordEditation recordEditation, Department ctx, UserAuthentication currentAuth) {
        setRecordIdSubfieldValue(new DateValueCommand(value, ctx, currentAuth), reuseExistingTopField, topfieldTypeId, reuseExistingSubfield, subfieldTypeId,
                recordEditation);
    }

    public void setNumberSubfieldValue(@NonNull BigDecimal value, boolean reuseExistingTopField, FieldTypeId topfieldTypeId,
                                       boolean reuseExistingSubfield, FieldTypeId subfieldTypeId,
                                       RecordEditation recordEditation, Department ctx, UserAuthentication currentAuth) {
        setRecordIdSubfieldValue(new NumberValueCommand(value, ctx, currentAuth), reuseExistingTopField, topfieldTypeId, reuseExistingSubfield, subfieldTypeId,
                recordEditation);
    }

    public void setBooleanSubfieldValue(boolean value, boolean reuseExistingTopField, FieldTypeId topfieldTypeId,
                                        boolean reuseExistingSubfield, FieldTypeId subfieldTypeId,
                                        RecordEditation recordEditation, Department ctx, UserAuthentication currentAuth) {
        setRecordIdSubfieldValue(new BooleanValueCommand(value, ctx, currentAuth), reuseExistingTopField, topfieldTypeId, reuseExistingSubfield, subfieldTypeId,
                recordEditation);
    }

    public void setDatetimeRangeSubfieldValue(@NonNull DatetimeRange value, boolean reuseExistingTopField, FieldTypeId topfieldTypeId,
                                                boolean reuseExistingSubfield, FieldTypeId subfieldTypeId,
                                                RecordEditation recordEditation, Department ctx, UserAuthentication currentAuth) {
        setRecordIdSubfieldValue(new DatetimeRangeValueCommand(value, ctx, currentAuth), reuseExistingTopField, topfieldTypeId, reuseExistingSubfield, subfieldTypeId,
                recordEditation);
    }

    /**
     * Accepts any FieldValueCommand; each typed setter above routes here. With
     * reuseExistingTopfield false, two calls append two separate top fields, each with its own
     * subfield. With both flags true, the second call targets the same subfield again.
     */
    public void setRecordIdSubfieldValue(@NonNull FieldValueCommand valueCommand, boolean reuseExistingTopfield, FieldTypeId topfieldTypeId,
                                       boolean reuseExistingSubfield, FieldTypeId subfieldTypeId,
                                       RecordEditation editation) {
        Field<?> topField = reuseOrCreateField(reuseExistingTopfield, topfieldTypeId, editation);
        Field<?> subfield = reuseOrCreateField(reuseExistingSubfield, subfieldTypeId, topField);

        FieldEditationCommand command = FieldEditationCommand.of(editation.getRecord(), subfield.getFieldId(),
                valueCommand)
                .createMissingHierarchy();
        recordFieldEditor.editField(editation, command);

    }

    /**
     * Sets the value on the top field itself; the field is always reused if one of its type
     * exists, so repeated calls target the same field.
     */
    public void setStringTopFieldValue(@NonNull String value, FieldTypeId topfieldTypeId, RecordEditation editation, Department ctx, UserAuthentication currentAuth) {
        if (value.isBlank()) {
            return;
        }
        Field<?> field = reuseOrCreateField(true, topfieldTypeId, editation);

        FieldEditationCommand command = FieldEditationCommand.of(editation.getRecord(), field.getFieldId(),
                new StringValueCommand(value, ctx, currentAuth))
                .notCreateMissingHierarchy();
        recordFieldEditor.editField(editation, command);

    }

    /**
     * Serves both the editation and a field, since both are passed as CreatableFieldContainer.
     * Only the first field of the type is considered. When reuse is off, or no such field exists,
     * a new empty field of the type is created at the end.
     */
    private static Field<?> reuseOrCreateField(boolean reuseExistingTopField, FieldTypeId topfieldTypeId, CreatableFieldContainer CreatableFieldAware) {
        if (reuseExistingTopField) {
            Optional<Field<?>> existingField = CreatableFieldAware.getFirstFieldByTypeId(topfieldTypeId);
            if (existingField.isPresent()) {
                return existingField.get();
            }
        }
        return CreatableFieldAware.createField(EmptyFieldCreation.toEnd(topfieldTypeId));
    }

}
