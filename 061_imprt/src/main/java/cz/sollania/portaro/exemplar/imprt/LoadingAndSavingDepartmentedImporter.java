/*
 * Runs an import in two steps. The importer carried by the request reads the documents, and then
 * the departmented saver stores them and returns the result.
 */
package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.imprt.result.ImportDocumentResult;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import static lombok.AccessLevel.PRIVATE;

@Slf4j
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = PRIVATE)
public class LoadingAndSavingDepartmentedImporter implements DepartmentedImporter {
    @NonNull DepartmentedImportDocumentSaver departmentedImportDocumentSaver;

    @Override
    public ImportDocumentResult importData(DataImportRequest dataImportRequest, Department ctx, UserAuthentication currentAuth) {

        // get
        Importer importer = dataImportRequest.importer();
        // If reading throws, nothing reaches the saver. The order of the auth and ctx arguments
        // here differs from this method's own order.
        List<ImportDocumentWithExemplar> documents = importer.getRawInputData(dataImportRequest, currentAuth, ctx);

        // save
        return departmentedImportDocumentSaver.saveImportDocuments(documents, dataImportRequest.department(), dataImportRequest.location(), ctx, currentAuth);
    }
}
