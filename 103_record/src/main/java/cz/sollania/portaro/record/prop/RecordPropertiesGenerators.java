/*
 * Builds record property sets either from explicitly supplied document values or by reading a
 * record detail through RecordViewFunctions. Each builder checks one candidate value at a time and
 * adds a property only when that value is present. A missing or empty value therefore leaves its
 * key out instead of storing an empty property. The document and authority builders return plain
 * collections for the caller to wrap, while the explicit builder wraps its own result in
 * ObjectProperties.
 */
package cz.sollania.portaro.record.prop;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.LabeledName;
import cz.sollania.portaro.commons.object.LabeledRefOrName;
import cz.sollania.portaro.commons.object.LabeledValue;
import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.prop.ObjectProperty;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.export.RecordViewFunctions;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.record.isbn.IsbnChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.NumberUtil.isPositive;
import static cz.sollania.portaro.commons.util.StringUtil.hasTrimmedLength;
import static java.util.Objects.requireNonNull;

public class RecordPropertiesGenerators {

    /**
     * Every argument may be null. Each property is added only if its value passes the check below,
     * and every list property built here holds exactly one element.
     */
    @NonNull
    public static ObjectProperties createForDocumentByExplicit(
            @Nullable String name,
            @Nullable String author,
            @Nullable String isxnString,
            @Nullable String publisher,
            @Nullable Integer publicationYear) {

        Set<ObjectProperty<?>> res = new HashSet<>();

        // Names that hasTrimmedLength rejects are skipped; the same check guards the author, ISXN
        // and publisher.
        if (hasTrimmedLength(name)) {
            res.add(ObjectProperty.createScalar(
                    RecordPropertyKeys.NAME,
                    name
            ));
        }
        if (hasTrimmedLength(author)) {
            res.add(ObjectProperty.createList(
                    RecordPropertyKeys.PRIMARY_AUTHORS,
                    List.of(LabeledName.of(author))
            ));
        }
        if (hasTrimmedLength(isxnString)) {
            // The string is tried as an ISBN first, then as an ISSN, and a string valid as neither
            // adds no identifier property. In both branches the label is built from getValue and
            // the stored value from getNormalizedValue.
            if (IsbnChecker.isValidIsbn(isxnString)) {
                Isbn isxn = new Isbn(isxnString);
                res.add(ObjectProperty.createList(
                        RecordPropertyKeys.ISBNS,
                        List.of(LabeledValue.of(
                                isxn.getNormalizedValue(),
                                Texts.ofNative(isxn.getValue())
                        ))
                ));
            } else if (IsbnChecker.isValidIssn(isxnString)) {
                // ISSNs are also parsed with the Isbn class, so the stored value comes from the
                // same getNormalizedValue used for ISBNs.
                Isbn isxn = new Isbn(isxnString);
                res.add(ObjectProperty.createList(
                        RecordPropertyKeys.ISSNS,
                        List.of(LabeledValue.of(
                                isxn.getNormalizedValue(),
                                Texts.ofNative(isxn.getValue())
                        ))
                ));
            }
        }
        if (hasTrimmedLength(publisher)) {
            res.add(ObjectProperty.createList(
                    RecordPropertyKeys.PUBLISHERS,
                    List.of(LabeledName.of(publisher))
            ));
        }
        // The year is added only when isPositive accepts it, stored as a numeric labeled value
        // under the start-year key.
        if (isPositive(publicationYear)) {
            res.add(ObjectProperty.createScalar(
                    RecordPropertyKeys.PUBLICATION_START_YEAR,
                    LabeledValue.ofNumber(publicationYear)
            ));
        }

        return ObjectProperties.of(res);
    }

    /**
     * Properties are appended in a fixed order: name, subtitle, responsibility statement, primary
     * authors, ISBNs, ISSNs, publishers, start year and primary CPK id. Optional values are added
     * only when present, and lists only when non-empty.
     */
    @NonNull
    public static Collection<ObjectProperty<?>> createForDocumentByDetail(
            @NonNull FieldContainer recordDetail) {
        // This explicit check repeats the Lombok message, so a null detail fails before any view
        // function runs.
        requireNonNull(recordDetail, "recordDetail is marked non-null but is null");

        List<ObjectProperty<?>> res = new ArrayList<>();

        RecordViewFunctions.documentName(recordDetail).ifPresent(stringValue -> res.add(ObjectProperty.createScalar(
                RecordPropertyKeys.NAME,
                stringValue
        )));
        List<Labeled> subtitles = RecordViewFunctions.subtitle(recordDetail);
        if (!subtitles.isEmpty()) {
            res.add(ObjectProperty.createList(
                    RecordPropertyKeys.SUBTITLE,
                    subtitles
            ));
        }
        RecordViewFunctions.responsibilityStatement(recordDetail).ifPresent(labeled -> res.add(ObjectProperty.createScalar(
                RecordPropertyKeys.RESPONSIBILITY_STATEMENT,
                labeled
        )));
        List<LabeledRefOrName> primaryAuthors = RecordViewFunctions.primaryAuthors(recordDetail);
        if (!primaryAuthors.isEmpty()) {
            res.add(ObjectProperty.createList(
                    RecordPropertyKeys.PRIMARY_AUTHORS,
                    primaryAuthors
            ));
        }
        // ISBNs arrive already normalized from the view function, matching the normalized values
        // the explicit builder stores.
        List<LabeledValue<String>> isbns = RecordViewFunctions.normalizedIsbns(recordDetail);
        if (!isbns.isEmpty()) {
            res.add(ObjectProperty.createList(
                    RecordPropertyKeys.ISBNS,
                    isbns
            ));
        }
        List<LabeledValue<String>> issns = RecordViewFunctions.normalizedIssns(recordDetail);
        if (!issns.isEmpty()) {
            res.add(ObjectProperty.createList(
                    RecordPropertyKeys.ISSNS,
                    issns
            ));
        }
        List<LabeledRefOrName> publishers = RecordViewFunctions.publishers(recordDetail);
        if (!publishers.isEmpty()) {
            res.add(ObjectProperty.createList(
                    RecordPropertyKeys.PUBLISHERS,
                    publishers
            ));
        }
        RecordViewFunctions.publicationStartYear(recordDetail).ifPresent(labeledInteger -> res.add(ObjectProperty.createScalar(
                RecordPropertyKeys.PUBLICATION_START_YEAR,
                labeledInteger
        )));
        RecordViewFunctions.primaryCpkId(recordDetail).ifPresent(stringValue -> res.add(ObjectProperty.createScalar(
                RecordPropertyKeys.PRIMARY_CPK_ID,
                stringValue
        )));

        // Returned unwrapped; the simple detail generator wraps it with ObjectProperties.of.
        return res;
    }

    /**
     * Authorities get only alternative names, and with none the result is an empty collection.
     */
    @NonNull
    public static Collection<ObjectProperty<?>> createForAuthorityByDetail(@NonNull FieldContainer recordDetail) {
        requireNonNull(recordDetail, "recordDetail is marked non-null but is null");

        List<ObjectProperty<?>> res = new ArrayList<>();

        List<String> alternativeNames = RecordViewFunctions.authorityAlternativeNames(recordDetail);
        if (!alternativeNames.isEmpty()) {
            res.add(ObjectProperty.createList(
                    RecordPropertyKeys.ALTERNATIVE_NAMES,
                    alternativeNames
            ));
        }

        return res;
    }

}
