/*
 * Creates a new record from an import document. It fills a record editation, publishes it, upserts
 * a holding of the record for the current department under the caller's active user, and reports
 * the record as newly created.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.importer.result.DocumentImportResult;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.holding.RecordHoldingCreator;
import cz.sollania.portaro.record.holding.RecordHoldingUpsertCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ImportDocumentSaver {

  @NonNull
  private final ImportDocumentToRecordEditationConverter importDocumentToRecordEditationConverter;
  @NonNull
  private final RecordHoldingCreator recordHoldingCreator;

  public DocumentImportResult save(ImportDocument document, Department currentDepartment, UserAuthentication currentAuth) {
    RecordEditation recordEditation = importDocumentToRecordEditationConverter.fillRecordEditationWithDocument(document, currentDepartment, currentAuth);
    recordEditation.publish();
    recordHoldingCreator.upsert(
        new RecordHoldingUpsertCommand(recordEditation.getRecord(), currentDepartment, false, currentAuth.getActiveUser()),
        currentAuth
    );
    // The cast expects the editation's record to be a RichRecord. If it is not, a
    // ClassCastException is thrown after publishing and the holding upsert have already happened.
    return new DocumentImportResult(false, (RichRecord) recordEditation.getRecord());
  }

}
