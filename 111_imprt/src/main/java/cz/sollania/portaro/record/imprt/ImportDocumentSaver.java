/*
 * Saves an import document as a new record: it picks a fond, opens a new editation in it, fills
 * the fields from the document and publishes, then returns the new record in an import result.
 * Filling must come before publishing, so that the published record holds the imported values.
 */
package cz.sollania.portaro.record.imprt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.imprt.result.DocumentImportResult;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class ImportDocumentSaver {

    private final @NonNull ImportDocumentRecordEditationFiller importDocumentRecordEditationFiller;
    private final @NonNull CurrentAuthFondsLoader currentAuthEditableFondsLoader;
    private final @NonNull RecordEditationFactory recordEditationFactory;

    public DocumentImportResult save(
            ImportDocument document,
            Department ctx,
            UserAuthentication currentAuth
    ) {
        RecordEditation recordEditation = createRecordEditation(ctx, currentAuth);
        importDocumentRecordEditationFiller.fill(document, recordEditation, ctx, currentAuth);
        recordEditation.publish(ctx, currentAuth);
        return new DocumentImportResult(false, recordEditation.getRecord());
    }

    private RecordEditation createRecordEditation(
            Department ctx,
            UserAuthentication currentAuth
    ) {
        // Uses the first document fond among the fonds the current user may edit in this
        // department; with none, the import fails with IllegalStateException instead of creating a
        // record.
        Fond fond = Fond.getFirstDocumentFond(currentAuthEditableFondsLoader.getAllByAuth(currentAuth, ctx))
                .orElseThrow(() -> new IllegalStateException("User has not any editable fonds"));
        return recordEditationFactory.on(ctx)
                .ofNew(fond)
                .build(currentAuth);
    }

}
