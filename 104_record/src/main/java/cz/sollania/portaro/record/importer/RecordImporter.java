package cz.sollania.portaro.record.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import java.util.UUID;

/**
 * Turns an input of type T into a new record within the given fond, on behalf of the current user
 * and department.
 */
public interface RecordImporter<T> {

    /**
     * @return identified of ID of new record, id is UUID
     */
    Identified<UUID> importRecord(T importType, Fond fond, Department currentDepartment, UserAuthentication currentAuth);
}
