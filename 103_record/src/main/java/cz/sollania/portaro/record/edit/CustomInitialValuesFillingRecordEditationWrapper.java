/*
 * Wraps a record editation, forwarding its calls to the wrapped target through Lombok delegation,
 * and applies a map of caller-supplied initial field values to that target once, while the wrapper
 * is being constructed. Each map key is a raw field type id. The id is parsed, its field type is
 * loaded, the request is turned into a value command by the resolver, and the result goes to the
 * record field editor, which edits the target.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.edit.fieldshierarchy.SetFieldValueRequest;

import java.util.Map;

import lombok.NonNull;
import lombok.experimental.Delegate;

public class CustomInitialValuesFillingRecordEditationWrapper implements AutoSaveableRecordEditation {

    /**
     * Lombok generates forwarding methods for the RecordEditation methods, so apart from
     * construction the wrapper behaves as the wrapped editation.
     */
    @Delegate
    @NonNull
    private final RecordEditation target;
    @NonNull
    private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;
    @NonNull
    private final RecordFieldEditor recordFieldEditor;
    @NonNull
    private final FieldValueCommandResolver fieldValueCommandResolver;


    public CustomInitialValuesFillingRecordEditationWrapper(@NonNull RecordEditation target,
                                                            @NonNull ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader,
                                                            @NonNull RecordFieldEditor recordFieldEditor,
                                                            @NonNull FieldValueCommandResolver fieldValueCommandResolver,
                                                            @NonNull Department ctx,
                                                            @NonNull Map<String, SetFieldValueRequest> initialValues,
                                                            @NonNull UserAuthentication currentAuth) {
        this.target = target;
        this.fieldTypeLoader = fieldTypeLoader;
        this.recordFieldEditor = recordFieldEditor;
        this.fieldValueCommandResolver = fieldValueCommandResolver;
        // Must run after the four fields are assigned, because filling reads the target, loader,
        // resolver and editor.
        fillWithInitialValues(initialValues, ctx, currentAuth);
    }

    private void fillWithInitialValues(Map<String, SetFieldValueRequest> initialValues, Department ctx, UserAuthentication currentAuth) {
        // Entries are applied in the map's iteration order, with one editField call each, and an
        // empty map leaves the target untouched.
        initialValues.forEach((rawFieldTypeId, fieldValue) -> {
            FieldTypeId fieldTypeId = FieldTypeId.parse(rawFieldTypeId);
            FieldType<?> fieldType = fieldTypeLoader.getById(fieldTypeId);

            // Picks the first index at every level of the id, so each value lands in the first
            // repetition of the field and of its parents.
            FieldId fieldId = fieldTypeId.toFieldIdWithAllFirstIndices();

            FieldValueCommand valueCommand = fieldValueCommandResolver.resolveCommand(fieldValue, fieldType, ctx, currentAuth);
            // Asks the editor to create any missing parent fields on the way to the field id, so
            // initial values can be set on a record that lacks them.
            FieldEditationCommand command = FieldEditationCommand.of(target.getRecord(), fieldId, valueCommand)
                    .createMissingHierarchy()
                    .preferInfluencerFieldEditation();

            recordFieldEditor.editField(target, command);
        });
    }

}
