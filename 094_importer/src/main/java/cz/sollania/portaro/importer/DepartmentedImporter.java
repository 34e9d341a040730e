/*
 * Contract for importing a form request's content into a department for an authenticated user.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.importer.result.ImportDocumentResult;

public interface DepartmentedImporter {

    ImportDocumentResult importData(DataImportRequest dataImportRequest, Department currentDepartment, UserAuthentication currentAuth);

}
