/*
 * Imports a list of documents into a department, one after another in list order. For each
 * document it looks for an existing matching record and creates a new record only when none is
 * found. It then adds exemplars to the resulting record and collects each combined outcome into
 * one result tied to the current department.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.importer.result.DocumentImportResult;
import cz.sollania.portaro.importer.result.DocumentWithExemplarResult;
import cz.sollania.portaro.importer.result.ExemplarImportResult;
import cz.sollania.portaro.importer.result.ImportDocumentResult;
import cz.sollania.portaro.record.RichRecord;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
@Slf4j
public class DepartmentedImportDocumentSaver {

  @NonNull
  private final ImportDocumentSaver importDocumentSaver;
  @NonNull
  private final DocumentWithExemplarSaver documentWithExemplarSaver;
  @NonNull
  private final DepartmentedExistingDocumentLoader departmentedExistingDocumentLoader;
  @NonNull
  private final Provider<@NonNull Department> rootDepartmentProvider;

  public ImportDocumentResult saveImportDocuments(List<ImportDocumentWithExemplar> records,
                                                  Department currentDepartment, UserAuthentication currentAuth) {
    final ImportDocumentResult importResult = new ImportDocumentResult(currentDepartment);
    for (final ImportDocumentWithExemplar record : records) {
      // Duplicates are searched across the root department's whole subtree rather than only the
      // current department. A record held elsewhere is therefore reused instead of created again.
      final Optional<RichRecord> optionalRecord = departmentedExistingDocumentLoader.getExistingDocument(record, rootDepartmentProvider.get());
      final DocumentImportResult documentImportResult = saveOrSkipImportedRecord(record, optionalRecord.orElse(null), currentDepartment, currentAuth);
      // Exemplars are saved against the record carried by the document result, whether that record
      // was just created or already existed.
      final ExemplarImportResult exemplarImportResult = documentWithExemplarSaver.save(record, documentImportResult.getRecord(), currentDepartment, currentAuth);
      final DocumentWithExemplarResult documentWithExemplarResult = new DocumentWithExemplarResult(record, documentImportResult, exemplarImportResult);
      log.info("Import result {}", documentWithExemplarResult);
      importResult.addResult(documentWithExemplarResult);
    }
    return importResult;
  }

  /**
   * When a record was found, returns a result flagged true that holds that record. Otherwise it
   * delegates to ImportDocumentSaver, whose result is flagged false.
   */
  private DocumentImportResult saveOrSkipImportedRecord(ImportDocumentWithExemplar record,
                                                        @Nullable RichRecord optionalRecord, Department currentDepartment, UserAuthentication currentAuth) {
    if (optionalRecord == null) {
      return importDocumentSaver.save(record, currentDepartment, currentAuth);
    } else {
      return new DocumentImportResult(true, optionalRecord);
    }
  }

}
