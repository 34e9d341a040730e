/*
 * Contract for import sources: from a request, user and department, an implementation returns the
 * items to import.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.List;

public interface Importer {

    /**
     * Získej neupravená data pro import
     */
    List<ImportDocumentWithExemplar> getRawInputData(DataImportRequest dataImportRequest, UserAuthentication currentAuth, Department ctx);

}
