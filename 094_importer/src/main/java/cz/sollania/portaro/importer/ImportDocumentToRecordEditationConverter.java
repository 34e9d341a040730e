/*
 * Builds a new record editation from an import document without saving it. It picks the first
 * document fond the user may edit in the department and opens an editation of a new record on that
 * fond. It then writes each present value into a fixed field and subfield pair through
 * fillFieldByType. That helper reuses the first field and subfield of the requested types or
 * appends empty ones, so values that share a field type, such as publisher and year, land in one
 * field.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.EditedField;
import cz.sollania.portaro.record.detail.SubfieldTypeId;
import cz.sollania.portaro.record.detail.TopfieldTypeId;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;
import cz.sollania.portaro.record.edit.RecordAutoSavingPolicy;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.sec.CurrentAuthEditableFondsLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.importer.ImportConstants.*;

@RequiredArgsConstructor
public class ImportDocumentToRecordEditationConverter {

    @NonNull
    private final RecordEditationFactory recordEditationFactory;
    @NonNull
    private final CurrentAuthEditableFondsLoader currentAuthEditableFondsLoader;

    public RecordEditation fillRecordEditationWithDocument(ImportDocument document, Department ctx, UserAuthentication currentAuth) {
        // Fails with IllegalStateException when the user can edit no document fond in this
        // department, so an editation is never built without a fond.
        Fond fond = Fond.getFirstDocumentFond(
                currentAuthEditableFondsLoader.getAllByAuth(currentAuth, ctx)
        ).orElseThrow(() -> new IllegalStateException("User has not any editable fonds"));

        // The MANUAL_ONLY policy means revisions are saved only on explicit request, and this
        // method itself never saves.
        RecordEditation recordEditation = recordEditationFactory
                .on(ctx)
                .by(currentAuth.getActiveUser())
                .ofNew(fond)
                .withRevisionSaving(RecordAutoSavingPolicy.MANUAL_ONLY)
                .build();

        fillFieldByType(document.getTitle(), TITLE_F, TITLE_NAME_SF, recordEditation);

        if (!document.getAuthors().isEmpty()) {
            // The first author goes to the main author field even if it is empty. Later authors
            // use the separate next-author field, and blank entries among them are skipped.
            fillFieldByType(document.getAuthors().get(0), AUTHOR_F, AUTHOR_NAME_SF, recordEditation);

            for (int i = 1; i < document.getAuthors().size(); i++) {
                if (!document.getAuthors().get(i).isEmpty()) {
                    fillFieldByType(document.getAuthors().get(i), AUTHOR_NEXT_F, AUTHOR_NEXT_NAME_SF, recordEditation);
                }
            }
        }

        if (document.getIsbn() != null) {
            fillFieldByType(document.getIsbn(), ISBN_F, ISBN_SF, recordEditation);
        }

        if (document.getPublisher() != null) {
            fillFieldByType(document.getPublisher(), PUBLICATION_F, PUBLISHER_SF, recordEditation);
        }

        if (document.getPublicationYear() != null) {
            // The year is stored as its decimal text, in the same publication field that the
            // publisher call may already have created.
            fillFieldByType(document.getPublicationYear().toString(), PUBLICATION_F, PUBLICATION_YEAR_SF, recordEditation);
        }

        if (document.getEdition() != null) {
            fillFieldByType(document.getEdition(), EDITION_F, EDITION_SF, recordEditation);
        }

        if (document.getPublicationPlace() != null) {
            fillFieldByType(document.getPublicationPlace(), EDITION_F, PUBLICATION_PLACE_SF, recordEditation);
        }

        return recordEditation;
    }

    /**
     * Targets the first matching field, creating it at the end when absent, then the first
     * matching subfield inside it in the same way, and sets the string value there.
     */
    private void fillFieldByType(String value, TopfieldTypeId topfieldTypeId, SubfieldTypeId subfieldTypeId, RecordEditation recordEditation) {
        EditedField field = recordEditation.getFirstField(By.typeId(topfieldTypeId))
                .orElseGet(() -> recordEditation.createField(EmptyFieldCreation.toEnd(topfieldTypeId)));

        EditedField subfield = field.getFirstField(By.typeId(subfieldTypeId))
                .orElseGet(() -> field.createField(EmptyFieldCreation.toEnd(subfieldTypeId)));

        subfield.setEditedValue(new StringValueCommand(value));
    }
}
