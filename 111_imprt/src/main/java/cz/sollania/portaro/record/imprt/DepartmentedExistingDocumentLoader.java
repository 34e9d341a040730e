/*
 * Looks up an already stored record that matches an import document, in a department context.
 */
package cz.sollania.portaro.record.imprt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.Optional;

public interface DepartmentedExistingDocumentLoader {

    Optional<Record> getExistingDocument(ImportDocument document, Department ctx);

}
