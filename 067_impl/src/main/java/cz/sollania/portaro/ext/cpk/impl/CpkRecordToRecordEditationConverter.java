/*
 * Converts a CPK record into a record editation for a department. getOn first looks for a local
 * record, by dedup ids and then, if enabled, by ISBN. If one is found, it opens that record for
 * machine editation, writes only the CPK id and saves if that changed anything. Otherwise it
 * builds a new external editation in a fond chosen by bibliographic level, fills title, authors,
 * identifiers, publication data, links and the CPK id, and returns it unsaved. Every field write
 * goes through recordEditationHelper, and the CPK id is written last on both paths.
 */
package cz.sollania.portaro.ext.cpk.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.cpk.CpkDedupIdLocalDbRecordIdResolver;
import cz.sollania.portaro.ext.cpk.model.CpkAuthor;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields.CpkRecordId;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentIsbn;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentIssn;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentMainAuthor;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentOtherAuthor;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentPublication;
import cz.sollania.portaro.record.RecordWellKnownFields.DocumentTitle;
import cz.sollania.portaro.record.RecordWellKnownFields.Links;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.commons.util.StringUtil.hasCharsAndAllDigits;
import static cz.sollania.portaro.commons.util.StringUtil.hasTrimmedLength;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.INCLUDE_EXCLUDED;
import static cz.sollania.portaro.search.CoreSearchParams.INCLUDE_DELETED;
import static cz.sollania.portaro.search.CoreSearchParams.INCLUDE_DRAFT;

@RequiredArgsConstructor
public class CpkRecordToRecordEditationConverter
        implements AuthenticatedContextualFunction<CpkRecord, Department, RecordEditation> {

    /**
     * Maps the CPK record's dedup ids to a local record id for the department; this is the first
     * and preferred lookup in tryToFindInDb.
     */
    private @NonNull final CpkDedupIdLocalDbRecordIdResolver<Department> cpkDedupIdLocalDbRecordIdResolver;
    private @NonNull final ByIdLoadable<Record, UUID> detailedRecordLoader;
    /**
     * Searches local records by one ISBN with extra parameters; used only when
     * searchInLocalDbAlsoByIsbn is true and the dedup lookup found nothing.
     */
    private @NonNull final ItemCustomizableContextualSearchFunction<String, Department, List<Record>>
            byIsbnSearchingDepartmentedDetailedRecordLoader;
    private @NonNull final Provider<@NonNull Fond> defaultNonPeriodicalDocumentFondProvider;
    private @NonNull final Provider<@NonNull Fond> defaultPeriodicalDocumentFondProvider;
    private @NonNull final RecordEditationFactory recordEditationFactory;
    private @NonNull final RecordEditationHelper recordEditationHelper;
    /**
     * When false, a record without a dedup match is always treated as new, even if its ISBN exists
     * locally.
     */
    private final boolean searchInLocalDbAlsoByIsbn;

    @Override
    public @NonNull RecordEditation getOn(@NonNull CpkRecord cpkRecord, @NonNull UserAuthentication currentAuth,
                                          @NonNull Department ctx) {
        // An existing record keeps all its current fields; only the CPK id is written into it, so
        // repeated imports don't overwrite local cataloguing.
        Optional<Record> existingRecord = tryToFindInDb(cpkRecord, ctx);
        if (existingRecord.isPresent()) {
            RecordEditation recordEditation = recordEditationFactory.withNoHoldings(ctx)
                    .ofExisting(existingRecord.get()).byMachineEditation().build(currentAuth);
            setCpkSyncId(cpkRecord, recordEditation, ctx, currentAuth);
            // Only the existing-record branch persists anything here; it saves just when setting
            // the CPK id actually modified the record.
            return recordEditation.saveIfModified(ctx, currentAuth);
        } else {
            // The new record is created as external in the fond picked by resolveFond and returned
            // without saving.
            RecordEditation recordEditation = recordEditationFactory.on(ctx).ofExternal().ofNew(resolveFond(cpkRecord))
                    .byMachineEditation().build(currentAuth);
            fillRecordEditation(cpkRecord, recordEditation, ctx, currentAuth);
            return recordEditation;
        }
    }

    private @NonNull Fond resolveFond(@NonNull CpkRecord cpkRecord) {
        // This switch expression has no default, so every bibliographic level must be listed;
        // UNKNOWN is treated as non-periodical, and only SERIAL and SERIALPART get the periodical
        // fond.
        return switch (cpkRecord.bibliographicLevel()) {
            case MONOGRAPH, MONOGRAPHPART, COLLECTION, COLLECTIONPART, UNKNOWN -> defaultNonPeriodicalDocumentFondProvider.get();
            case SERIAL, SERIALPART -> defaultPeriodicalDocumentFondProvider.get();
        };
    }

    private Optional<Record> tryToFindInDb(CpkRecord cpkRecord, Department ctx) {
        Optional<UUID> recordId = cpkDedupIdLocalDbRecordIdResolver.find(cpkRecord.dedupIds(), ctx);
        if (recordId.isPresent()) {
            // A dedup hit wins outright and the ISBN search is not run.
            return Optional.of(detailedRecordLoader.getById(recordId.get()));
        }
        if (searchInLocalDbAlsoByIsbn) {
            for (String isbn : cpkRecord.isbns()) {
                // Drafts are excluded, but deleted and excluded records are included, so a deleted
                // or excluded local copy still counts as a match.
                Consumer<MapBackedParams> customParams = StaticParamsModifier.of(
                        INCLUDE_DRAFT, false,
                        INCLUDE_DELETED, true,
                        INCLUDE_EXCLUDED, true);
                List<Record> records = byIsbnSearchingDepartmentedDetailedRecordLoader.getOn(isbn, customParams, ctx);
                // Only an unambiguous hit is accepted: zero or several records for an ISBN move on
                // to the next one. For example, if the first ISBN gives two records and the second
                // gives one, the second's record is returned.
                if (records.size() == 1) {
                    return Optional.ofNullable(records.getFirst());
                }
            }
        }
        return Optional.empty();
    }

    private void fillRecordEditation(CpkRecord cpkRecord, RecordEditation recordEditation, Department ctx,
                                     UserAuthentication currentAuth) {
        //setting title
        recordEditationHelper.setStringSubfieldValue(cpkRecord.title(), true,
                DocumentTitle.TYPE_ID, true,
                DocumentTitle.Name.TYPE_ID, recordEditation,
                ctx, currentAuth);
        // The responsibility statement is written only when it has content after trimming, while
        // the title is always written.
        if (hasTrimmedLength(cpkRecord.titleStatement())) {
            recordEditationHelper.setStringSubfieldValue(cpkRecord.titleStatement(), true,
                    DocumentTitle.TYPE_ID, true,
                    DocumentTitle.ResponsibilityStatement.TYPE_ID, recordEditation,
                    ctx, currentAuth);
        }
        //setting authors
        for (CpkAuthor primaryAuthor : cpkRecord.primaryAuthors()) {
            // Each primary author becomes its own main-author value, set through the authority
            // helper with the name subfield; secondary authors below follow the same pattern in
            // the other-author field.
            recordEditationHelper.setComplexAuthorityStringSubfieldValue(primaryAuthor.name(), false,
                    DocumentMainAuthor.TYPE_ID, DocumentMainAuthor.Refholder.TYPE_ID,
                    DocumentMainAuthor.Name.TYPE_ID, recordEditation, ctx);
        }
        for (CpkAuthor secondaryAuthor : cpkRecord.secondaryAuthors()) {
            recordEditationHelper.setComplexAuthorityStringSubfieldValue(secondaryAuthor.name(), false,
                    DocumentOtherAuthor.TYPE_ID, DocumentOtherAuthor.Refholder.TYPE_ID,
                    DocumentOtherAuthor.Name.TYPE_ID, recordEditation, ctx);
        }
        for (String isbn : cpkRecord.isbns()) {
            // Invalid ISBNs are kept rather than dropped, stored in the cancelled-value subfield
            // instead of the value subfield; ISSNs below are handled the same way.
            if (IsbnChecker.isValidIsbn(isbn)) {
                recordEditationHelper.setStringSubfieldValue(isbn, false,
                        DocumentIsbn.TYPE_ID, true,
                        DocumentIsbn.Value.TYPE_ID, recordEditation, ctx, currentAuth);
            } else {
                recordEditationHelper.setStringSubfieldValue(isbn, false,
                        DocumentIsbn.TYPE_ID, true,
                        DocumentIsbn.CancelledValue.TYPE_ID, recordEditation, ctx, currentAuth);
            }
        }
        for (String issn : cpkRecord.issns()) {
            if (IsbnChecker.isValidIssn(issn)) {
                recordEditationHelper.setStringSubfieldValue(issn, false,
                        DocumentIssn.TYPE_ID, true,
                        DocumentIssn.Value.TYPE_ID, recordEditation, ctx, currentAuth);
            } else {
                recordEditationHelper.setStringSubfieldValue(issn, false,
                        DocumentIssn.TYPE_ID, true,
                        DocumentIssn.CancelledValue.TYPE_ID, recordEditation, ctx, currentAuth);
            }
        }
        // True only when there are at most one publisher, one date and one place. For example, 1
        // publisher, 2 dates and 1 place give false. The flag is passed to every publication write
        // below.
        boolean onlyOnePublisherInfo = cpkRecord.publishers().size() <= 1 &&
                cpkRecord.publicationDates().size() <= 1 && cpkRecord.publicationPlaces().size() <= 1;
        for (String publisherName : cpkRecord.publishers()) {
            recordEditationHelper.setStringSubfieldValue(publisherName, onlyOnePublisherInfo,
                    DocumentPublication.TYPE_ID, true,
                    DocumentPublication.Publisher.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // Only the earliest parsable year is written. For example, "[1998]", "c2001" and "n.d."
        // parse to 1998, 2001 and nothing, so 1998 is set. If no date parses, no year is written.
        cpkRecord.publicationDates().stream()
                .map(CpkRecordToRecordEditationConverter::parseCpkRecordPublicationDateValue)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .min(Comparator.naturalOrder())
                .ifPresent(fistPublicationYear ->
                        recordEditationHelper.setStringSubfieldValue(String.valueOf(fistPublicationYear),
                                onlyOnePublisherInfo,
                                DocumentPublication.TYPE_ID, true,
                                DocumentPublication.Year.TYPE_ID, recordEditation, ctx, currentAuth));
        for (String publicationPlace : cpkRecord.publicationPlaces()) {
            recordEditationHelper.setStringSubfieldValue(publicationPlace, onlyOnePublisherInfo,
                    DocumentPublication.TYPE_ID, true,
                    DocumentPublication.Place.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // The CPK page URL is added as the first link, followed by each URL of the record in the
        // Links field.
        recordEditationHelper.setStringSubfieldValue(cpkRecord.cpkRecordPageUrl(), false,
                Links.TYPE_ID, false,
                Links.UrlAddress.TYPE_ID, recordEditation, ctx, currentAuth);
        for (String urls : cpkRecord.urls()) {
            recordEditationHelper.setStringSubfieldValue(urls, false,
                    Links.TYPE_ID, false,
                    Links.UrlAddress.TYPE_ID, recordEditation, ctx, currentAuth);
        }

        // Written last, in the same way as on the existing-record path, so both kinds of editation
        // carry the CPK id.
        setCpkSyncId(cpkRecord, recordEditation, ctx, currentAuth);
    }

    private void setCpkSyncId(CpkRecord cpkRecord, RecordEditation recordEditation, Department ctx,
                              UserAuthentication currentAuth) {
        recordEditationHelper.setStringSubfieldValue(cpkRecord.id(), true,
                CpkRecordId.TYPE_ID, true,
                CpkRecordId.Value.TYPE_ID, recordEditation,
                ctx, currentAuth);
    }

    /**
     * Strips one known decoration, then accepts only a positive all-digit number. With a dash, it
     * keeps the text before the first dash, minus a leading bracket: "[1995-1999]" gives 1995.
     * Bracketed text is unwrapped, and a "pc" or "c" prefix is removed: "pc2005" gives 2005. Only
     * the first matching rule is applied.
     */
    private static Optional<Integer> parseCpkRecordPublicationDateValue(String s) {
        if (s.contains("-")) {
            s = s.substring(s.startsWith("[") ? 1 : 0, s.indexOf("-"));
        } else if (s.startsWith("[") && s.endsWith("]")) {
            s = StringUtil.removeSuffix(StringUtil.removePrefix(s, "["), "]");
        } else if (s.startsWith("pc")) {
            s = StringUtil.removePrefix(s, "pc");
        } else if (s.startsWith("c")) {
            s = StringUtil.removePrefix(s, "c");
        }

        // Anything left with non-digits, or empty, as with "-1990", which cuts to an empty string,
        // gives an empty result; "0" parses but fails the positive check.
        if (hasCharsAndAllDigits(s)) {
            int number = Integer.parseInt(s);
            if (NumberUtil.isPositive(number)) {
                return Optional.of(number);
            }
        }

        return Optional.empty();
    }

}
