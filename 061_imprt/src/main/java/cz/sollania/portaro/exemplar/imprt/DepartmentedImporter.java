package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.imprt.result.ImportDocumentResult;

/**
 * Imports the request's file content within the ctx department on behalf of the current user.
 */
public interface DepartmentedImporter {

    ImportDocumentResult importData(DataImportRequest dataImportRequest, Department ctx, UserAuthentication currentAuth);

}
