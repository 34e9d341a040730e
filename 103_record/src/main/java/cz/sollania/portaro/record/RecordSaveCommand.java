/*
 * Carries everything a save needs: the record, the departments, the acting user, pending edit
 * events and flags. The two factories derive the creation flag from the record's id. The
 * source-document factory also sets an authority fond, which forSourceRecord then reports.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.edit.RecordEditationEvent;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

public record RecordSaveCommand(
        boolean creation,
        @NonNull Record record,
        @NonNull Department department,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        @NonNull List<RecordEditationEvent> unsavedModifications,
        boolean machineEditation,
        @Nullable Fond sourceRecordAuthorityFond
) {

    /**
     * creation is true when the record's kinded id is not yet a persisted id, so a newly built
     * record gives true and an already stored one gives false. The authority fond stays null, so
     * forSourceRecord returns false.
     */
    public static RecordSaveCommand createStandard(
            @NonNull Record record,
            @NonNull Department department,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth,
            @NonNull List<RecordEditationEvent> unsavedModifications,
            boolean machineEditation
    ) {
        return new RecordSaveCommand(
                !DataUtils.isPersistedId(record.getKindedId()),
                record,
                department,
                ctx,
                currentAuth,
                unsavedModifications,
                machineEditation,
                null
        );
    }

    public static RecordSaveCommand createSourceDocument(
            @NonNull Record record,
            @NonNull Department department,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth,
            @NonNull List<RecordEditationEvent> unsavedModifications,
            boolean machineEditation,
            @NonNull Fond sourceRecordAuthorityFond
    ) {
        // Spring's Assert.state throws unless the fond is both an authority fond and one for
        // source documents. A document fond, or an authority fond without that flag, is rejected
        // before any command exists.
        Assert.state(sourceRecordAuthorityFond.isOfAuthority() && sourceRecordAuthorityFond.isForSourceDocument(), "Cannot create source document with sourceRecordAuthorityFond which is not 'forSourceDocument'");
        return new RecordSaveCommand(
                !DataUtils.isPersistedId(record.getKindedId()),
                record,
                department,
                ctx,
                currentAuth,
                unsavedModifications,
                machineEditation,
                sourceRecordAuthorityFond
        );
    }

    public boolean forSourceRecord() {
        return sourceRecordAuthorityFond != null;
    }

}
