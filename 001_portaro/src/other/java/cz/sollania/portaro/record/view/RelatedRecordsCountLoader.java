/*
 * Counts the records related to an authority record that a department may see.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.department.Department;

public interface RelatedRecordsCountLoader {

    Integer getByAuthorityAndDepartment(cz.sollania.portaro.record.Record authority, Department currentDepartment);

}
