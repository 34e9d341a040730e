/*
 * Imports a list of parsed documents one by one. For each one it either reuses a matching existing
 * record or saves a new one, then adds exemplars for that record through
 * DocumentWithExemplarSaver, records an event and collects the outcome. The record must be
 * resolved before the exemplar step, because exemplar saving needs the record from the
 * DocumentImportResult. Each document is handled in full, including its event and log entry,
 * before the next one starts, and all results accumulate in one ImportDocumentResult.
 */
package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.exemplar.imprt.result.DocumentWithExemplarResult;
import cz.sollania.portaro.exemplar.imprt.result.EventDocumentAndExemplarLog;
import cz.sollania.portaro.exemplar.imprt.result.EventExemplarLog;
import cz.sollania.portaro.exemplar.imprt.result.ExemplarImportResult;
import cz.sollania.portaro.exemplar.imprt.result.ImportDocumentResult;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.imprt.DepartmentedExistingDocumentLoader;
import cz.sollania.portaro.record.imprt.ImportDocumentSaver;
import cz.sollania.portaro.record.imprt.result.DocumentImportResult;
import cz.sollania.portaro.record.imprt.result.EventDocumentLog;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"importDocumentSaver", "documentWithExemplarSaver", "departmentedExistingDocumentLoader", "rootDepartmentProvider", "eventer"}))
public class DepartmentedImportDocumentSaver {
    @NonNull
    private final ImportDocumentSaver importDocumentSaver;
    @NonNull
    private final DocumentWithExemplarSaver documentWithExemplarSaver;
    @NonNull
    private final DepartmentedExistingDocumentLoader departmentedExistingDocumentLoader;
    @NonNull
    private final Provider<@NonNull Department> rootDepartmentProvider;
    @NonNull
    private final Eventer eventer;

    // department and location set where the exemplars go, while ctx is the department the request
    // runs in and is used for saving records and events.
    public ImportDocumentResult saveImportDocuments(List<ImportDocumentWithExemplar> records, @NonNull Department department, @Nullable Location location, Department ctx, UserAuthentication currentAuth) {

        var importResult = new ImportDocumentResult(ctx);

        for (ImportDocumentWithExemplar record : records) {

            // The existing-record lookup is given the root department from the provider, not the
            // target department or ctx.
            Optional<Record> optionalRecord = departmentedExistingDocumentLoader.getExistingDocument(record, rootDepartmentProvider.get());

            // An empty Optional becomes null here, which makes saveOrSkipImportedRecord create a
            // new record.
            DocumentImportResult documentImportResult = saveOrSkipImportedRecord(record, optionalRecord.orElse(null), ctx, currentAuth);

            // The record passed on is either the existing one or the newly saved one, so exemplars
            // always attach to the record this document resolved to.
            ExemplarImportResult exemplarImportResult = documentWithExemplarSaver.save(
                    record,
                    documentImportResult.record(),
                    department,
                    location,
                    ctx,
                    currentAuth
            );

            DocumentWithExemplarResult documentWithExemplarResult = new DocumentWithExemplarResult(
                    record,
                    documentImportResult,
                    exemplarImportResult
            );

            // One "import-external-record" event is written per document, inside the loop, so
            // earlier documents keep their events even if a later one throws.
            eventer.save("import-external-record", currentAuth, ctx, getEventImportLog(documentWithExemplarResult));

            log.info("Import result -> {}", documentWithExemplarResult);

            importResult.addResult(documentWithExemplarResult);
        }

        return importResult;
    }

    // Despite its name, optionalRecord is a plain nullable Record. If it is null, a new record is
    // saved in currentDepartment. Otherwise no save happens and the existing record is wrapped
    // with true as the first value.
    private DocumentImportResult saveOrSkipImportedRecord(ImportDocumentWithExemplar record, @Nullable Record optionalRecord, Department currentDepartment, UserAuthentication currentAuth) {

        if (optionalRecord == null) {
            return importDocumentSaver.save(record, currentDepartment, currentAuth);
        }

        return new DocumentImportResult(true, optionalRecord);
    }

    // Builds the event payload from three sources: the resolved record's id, the original
    // document's title, authors, access number and barcode, and the number of exemplars added. The
    // full result's toString is also attached.
    private static EventDocumentAndExemplarLog getEventImportLog(DocumentWithExemplarResult documentWithExemplarResult) {
        var documentLog = new EventDocumentLog(
                documentWithExemplarResult.getDocumentImportResult().record().getId(),
                documentWithExemplarResult.getOriginalDocument().title(),
                documentWithExemplarResult.getOriginalDocument().authors()
        );

        var exemplarLog = new EventExemplarLog(
                documentWithExemplarResult.getOriginalDocument().exemplar().accessNumber(),
                documentWithExemplarResult.getOriginalDocument().exemplar().barCode(),
                documentWithExemplarResult.getExemplarImportResult().countOfAddedExemplars()
        );


        return new EventDocumentAndExemplarLog(documentLog, exemplarLog, documentWithExemplarResult.toString());
    }

}
