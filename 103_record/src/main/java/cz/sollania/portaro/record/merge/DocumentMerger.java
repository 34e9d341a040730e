/*
 * Contract for merging a list of source document records into one target record, on behalf of a
 * given department and user.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

/**
 * Merge entry point for document records.
 */
public interface DocumentMerger {

    /**
     * Parameter order differs from AuthorityMerger: the target comes first here and the department
     * comes after the sources.
     */
    void merge(@NonNull Record target, @NonNull List<Record> sources, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth);

}
