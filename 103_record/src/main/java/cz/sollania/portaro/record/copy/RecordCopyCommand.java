/*
 * Immutable input for TransactionalRecordCopier: the source record, the target fond, three copy
 * flags as primitive booleans, and the department and authentication the copy runs under.
 */
package cz.sollania.portaro.record.copy;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;

public record RecordCopyCommand(

        @NonNull
        Record source,

        @NonNull
        Fond targetFond,

        boolean copyMetadata,

        boolean copyFiles,

        boolean publishCopiedRecord,

        @NonNull
        Department ctx,

        @NonNull
        UserAuthentication currentAuth) {

}
