/*
 * Copies an import document's values into the subfields of a record being edited, through the
 * editation helper. The title is always written; each other value is written only when present, so
 * null values leave the record untouched. Authors become authority references: the first as main
 * author, the rest as other authors.
 */
package cz.sollania.portaro.record.imprt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentEdition;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentIsbn;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentMainAuthor;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentOtherAuthor;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentPublication;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentTitle;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.isbn.IsbnChecker;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ImportDocumentRecordEditationFiller {

    private final @NonNull RecordEditationHelper recordEditationHelper;

    public void fill(
            ImportDocument document,
            RecordEditation recordEditation,
            Department ctx,
            UserAuthentication currentAuth
    ) {
        // The title needs no null check, because ImportDocument declares it non-null.
        recordEditationHelper.setStringSubfieldValue(document.title(), true, DocumentTitle.TYPE_ID, true, DocumentTitle.Name.TYPE_ID, recordEditation, ctx, currentAuth);
        // Requires a non-null authors list; an empty list skips both author fields.
        if(!document.authors().isEmpty()) {
            recordEditationHelper.setComplexAuthorityStringSubfieldValue(document.authors().getFirst(), false, DocumentMainAuthor.TYPE_ID, DocumentMainAuthor.Refholder.TYPE_ID, DocumentMainAuthor.Name.TYPE_ID, recordEditation, ctx);
            // subList(1, size) is empty for a single author, so no other-author field is added
            // then; the list order is kept.
            for (String author : document.authors().subList(1, document.authors().size())) {
                recordEditationHelper.setComplexAuthorityStringSubfieldValue(author, false, DocumentOtherAuthor.TYPE_ID, DocumentOtherAuthor.Refholder.TYPE_ID, DocumentOtherAuthor.Name.TYPE_ID, recordEditation, ctx);
            }
        }
        if(document.isbn() != null) {
            // An ISBN that fails the check is not dropped but kept in the cancelled-ISBN subfield,
            // so the source value stays on the record.
            if(IsbnChecker.isValidIsbn(document.isbn())) {
                recordEditationHelper.setStringSubfieldValue(document.isbn(), false, DocumentIsbn.TYPE_ID, true, DocumentIsbn.Value.TYPE_ID, recordEditation, ctx, currentAuth);
            } else {
                recordEditationHelper.setStringSubfieldValue(document.isbn(), false, DocumentIsbn.TYPE_ID, true, DocumentIsbn.CancelledValue.TYPE_ID, recordEditation, ctx, currentAuth);
            }
        }
        if(document.publisher() != null) {
            recordEditationHelper.setStringSubfieldValue(document.publisher(), false, DocumentPublication.TYPE_ID, true, DocumentPublication.Publisher.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        if(document.publicationYear() != null) {
            // The year is stored as a string, for example 2021 becomes "2021", in the publication
            // field of the publisher (as the place below), so 264 $a $b $c are one field.
            recordEditationHelper.setStringSubfieldValue(document.publicationYear().toString(), true, DocumentPublication.TYPE_ID, true, DocumentPublication.Year.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        if(document.edition() != null) {
            // The edition goes to its own field, separate from the publication field.
            recordEditationHelper.setStringSubfieldValue(document.edition(), false, DocumentEdition.TYPE_ID, true, DocumentEdition.Edition.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        if(document.publicationPlace() != null) {
            // The place is written last; like the year it targets the publication field, with the
            // same flags as the year call.
            recordEditationHelper.setStringSubfieldValue(document.publicationPlace(), true, DocumentPublication.TYPE_ID, true, DocumentPublication.Place.TYPE_ID, recordEditation, ctx, currentAuth);
        }
    }

}
