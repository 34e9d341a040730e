/*
 * Turns a data import request into documents paired with exemplars, which are read here but not
 * yet saved.
 */
package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.List;

public interface Importer {

    /**
     * Receives the current user and the department context as well as the request.
     */
    List<ImportDocumentWithExemplar> getRawInputData(DataImportRequest dataImportRequest, UserAuthentication currentAuth,
                                                     Department ctx);
}
