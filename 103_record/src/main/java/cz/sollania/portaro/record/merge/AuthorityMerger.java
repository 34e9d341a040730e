/*
 * Contract for merging a list of source authority records into one target record, on behalf of a
 * given department and authenticated user.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

/**
 * Merge entry point for authority records.
 */
public interface AuthorityMerger {

    /**
     * Returns nothing, so a caller learns of a failure only through an exception.
     */
    void merge(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth, @NonNull List<Record> sources, @NonNull Record target);

}
