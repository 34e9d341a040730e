/*
 * Finds a cover for a record in the given department and reports search failures with
 * CoverSearchException.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.RichRecord;

public interface CoverLoader {

    LoadedFile getCover(RichRecord record, Department currentDepartment) throws CoverSearchException;

}
