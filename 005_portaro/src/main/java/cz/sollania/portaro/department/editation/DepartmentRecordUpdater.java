/*
 * Copies a department's new name into its linked record, if it has one. It loads the record, opens
 * an editation in the ctx department's context, writes the name into the fond's entry native
 * subfield and saves only when the editation is modified. DefaultDepartmentUpdater calls it after
 * the department itself has been saved.
 */
package cz.sollania.portaro.department.editation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@SuppressWarnings("DuplicatedCode")
public class DepartmentRecordUpdater {

    private final @NonNull ByIdLoadable<cz.sollania.portaro.record.Record, UUID> recordLoader;
    private final @NonNull RecordEditationFactory recordEditationFactory;
    private final @NonNull RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
    private final @NonNull RecordEditationHelper recordEditationHelper;

    public void updatedDepartmentRecordIfExists(UserAuthentication currentAuth, Department ctx, Department updatedDepartment) {
        // A department without a record id has nothing to sync, so nothing is loaded or edited.
        if (updatedDepartment.getRid() == null) {
            return;
        }
        cz.sollania.portaro.record.Record departmentRecord = recordLoader.getById(updatedDepartment.getRid());
        RecordEditation recordEditation = recordEditationFactory.on(ctx).ofExisting(departmentRecord).build(currentAuth);
        fillDepartmentRecordEditation(recordEditation, updatedDepartment,ctx, currentAuth);
        // Writes only when the editation reports a modification, so an unchanged record is not
        // saved again.
        recordEditation.saveIfModified(ctx, currentAuth);
    }

    private void fillDepartmentRecordEditation(RecordEditation recordEditation, Department updatedDepartment, Department ctx, UserAuthentication currentAuth) {
        String newDepartmentName = updatedDepartment.getName();
        // The subfield is resolved from the record's fond, and its existingParent is passed as the
        // field that holds it.
        FieldTypeId entryField = recordEntryFieldTypeIdResolver.getEntryNativeSubfield(recordEditation.getFond());
        recordEditationHelper.setStringSubfieldValue(
                newDepartmentName,
                true,
                entryField.existingParent(),
                true,
                entryField,
                recordEditation,
                ctx,
                currentAuth
        );
    }
}
