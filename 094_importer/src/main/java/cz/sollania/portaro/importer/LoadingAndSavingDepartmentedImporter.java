/*
 * Runs a department-scoped import in two steps. The importer named by the request produces the raw
 * items, then the whole list goes to DepartmentedImportDocumentSaver, whose result is returned as
 * is.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.importer.result.ImportDocumentResult;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class LoadingAndSavingDepartmentedImporter implements DepartmentedImporter {

    @NonNull
    private final DepartmentedImportDocumentSaver departmentedImportDocumentSaver;

    @Override
    public ImportDocumentResult importData(DataImportRequest dataImportRequest, Department currentDepartment, UserAuthentication currentAuth) {
        // The importer comes from the request rather than being injected, so this class works with
        // whatever Importer the request names.
        Importer importer = dataImportRequest.getImporter();

        List<ImportDocumentWithExemplar> documents = importer.getRawInputData(dataImportRequest, currentAuth, currentDepartment);

         return departmentedImportDocumentSaver.saveImportDocuments(documents, currentDepartment, currentAuth);
    }

}
