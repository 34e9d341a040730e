/*
 * Builds on the class comment: the cell's field id is parsed and its field type loaded, and the
 * request value is resolved into a value command for that type. The command is then applied
 * through an editation of the existing record. The value command is resolved before the editation
 * is built.
 */
package cz.sollania.portaro.record.grid.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.edit.FieldEditationCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Upravi jednu bunku radku tabulky: nastavi hodnotu pole zaznamu (chybejici pole a podpole
 * vytvori), zaznam ulozi, byl-li zmenen (ukladani hlida opravneni k uprave zaznamu), a vyhodi jej
 * z cache, aby dalsi nacteni radku videlo novou hodnotu.
 */
@RequiredArgsConstructor
public class RecordGridRowEditor {

    @NonNull private final RecordEditationFactory recordEditationFactory;
    @NonNull private final FieldValueCommandResolver fieldValueCommandResolver;
    @NonNull private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;
    @NonNull private final RecordFieldEditor recordFieldEditor;
    @NonNull private final CacheDeletableById recordCache;

    public @NonNull Record edit(@NonNull Record record, @NonNull RecordGridCellEditationRequest request, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // The id names one concrete field occurrence, such as "d245#0.a#0". Its type id selects
        // the field type used to interpret the value.
        FieldId fieldId = FieldId.parse(request.fieldId());
        FieldType<?> fieldType = fieldTypeLoader.getById(fieldId.toFieldTypeId());
        FieldValueCommand valueCommand = fieldValueCommandResolver.resolveCommand(request.value(), fieldType, ctx, currentAuth);

        // Built for the context department and user. Edits go to editation.getRecord(), which is
        // not necessarily the same instance as the record argument.
        RecordEditation editation = recordEditationFactory.on(ctx)
                .ofExisting(record)
                .build(currentAuth);
        // createMissingHierarchy lets a cell be set even when the field or its parent field does
        // not exist yet in the record.
        recordFieldEditor.editField(editation, FieldEditationCommand.of(editation.getRecord(), fieldId, valueCommand).createMissingHierarchy());
        editation.saveIfModified(ctx, currentAuth);

        // Eviction uses the incoming record's id and runs even when saveIfModified found nothing
        // to save.
        recordCache.deleteFromCacheById(record.getId());
        return editation.getRecord();
    }
}
