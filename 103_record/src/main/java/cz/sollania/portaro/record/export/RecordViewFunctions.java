/*
 * Static helpers that read display values out of a record's field container. Most of them pass a
 * field query string to the private stream method. That method runs the shared parser over a
 * flattened view of the container, purifies the result and returns its single-value groups. Each
 * helper then maps those groups to raw strings or labeled values, and keeps either all of them or
 * only the first. primaryAuthors differs: it first matches fields by type id directly and falls
 * back to queries only when that finds nothing.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.LabeledName;
import cz.sollania.portaro.commons.object.LabeledRefOrName;
import cz.sollania.portaro.commons.object.LabeledValue;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.LabeledRecordRef;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldFinders;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.record.query.FieldGroupFillerImpl;
import cz.sollania.portaro.record.query.MarqueryParser;
import cz.sollania.portaro.record.query.SingleValFieldGroup;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

public class RecordViewFunctions {

    /**
     * One parser instance is shared by every static call in this class.
     */
    static final MarqueryParser queryParser = new MarqueryParser();
    
    /**
     * Returns the raw value of the first group matched by query d1, or empty when nothing matches.
     */
    @NonNull
    public static Optional<String> controlNumber(FieldContainer detail) {        
        return stream("d1", detail)
            .map(SingleValFieldGroup::getRaw)
            .findFirst()
        ;
    }

    @NonNull
    public static Optional<String> documentName(FieldContainer detail) {
        return  stream(RecordWellKnownFields.DocumentTitle.Name.QUERY_CODE, detail)                        
            .map(SingleValFieldGroup::getRaw)
            .findFirst()
        ;
    }

    /**
     * Keeps every matched subfield in the order the parser returns them. Linked subfields become
     * record references; the rest become labeled string values.
     */
    @NonNull
    public static List<Labeled> subtitle(FieldContainer detail) {
        return stream("d245.[b,n,p,s]", detail)
            .map(RecordViewFunctions::subfieldToLabeledRefOrStringValue)
            .toList();
    }

    /**
     * Only the first matched group is used; any further statements are ignored.
     */
    @NonNull
    public static Optional<Labeled> responsibilityStatement(FieldContainer detail) {
        return  stream(RecordWellKnownFields.DocumentTitle.ResponsibilityStatement.QUERY_CODE, detail)                        
            .map(RecordViewFunctions::subfieldToLabeledRefOrStringValue)
            .findFirst()
        ;
    }    

    /**
     * The first source that yields anything wins: direct type-id matches are tried before the
     * query-based fallback.
     */
    @NonNull
    public static List<LabeledRefOrName> primaryAuthors(FieldContainer detail) {
        /* use first non-null section; use field order for preference */
        List<LabeledRefOrName> d100ab = FieldFinders.by(
                By.typeId(RecordWellKnownFields.DocumentMainAuthor.Name.TYPE_ID)
                .or(By.typeId(RecordWellKnownFields.DocumentMainAuthor.RomanNumber.TYPE_ID))
            ).findIn(detail)
            .filter(Field::hasValueHolder)
            .map(RecordViewFunctions::subfieldToLabeledRefOrName)
            .toList()
        ;
        // Only fields that hold a value count, so fields that match but are empty still lead to
        // the fallback.
        if (!d100ab.isEmpty()) {
            return d100ab;
        }
        // Results of the first query come before those of the second, so d110, d111 and d130
        // entries precede d150, d151 and d155 entries.
        return  Stream.concat(stream("d110.a,d111.a,d130.a", detail), stream("d150.a,d151.a,d155.a", detail))
            .map(RecordViewFunctions::subfieldToLabeledRefOrName)
            .toList();
    }

    /**
     * Joins every matched raw value with a comma and space, so "Smith" and "1900-" give "Smith,
     * 1900-". Nothing is deduplicated.
     */
    @NonNull
    public static Optional<@NotBlank String> authorityName(FieldContainer detail) {
        String string = Stream.concat(
                stream("a100.[a,d],a110.a,a111.a,a130.a", detail), 
                stream("a150.a,a151.a,a155.a", detail)
            )
            .map(SingleValFieldGroup::getRaw)            
            .collect(Collectors.joining(", "))
        ;
        String notBlankTrimmedString = StringUtil.notBlankTrimmedString(string);
        // Optional.ofNullable makes the result empty when the helper returns null for the joined
        // text.
        return Optional.ofNullable(notBlankTrimmedString);
    }  

    /**
     * Collects publisher subfields from both field tags, keeping record links as references.
     */
    @NonNull
    public static List<LabeledRefOrName> publishers(FieldContainer detail) {
        return  stream("d260.b,d264.b", detail)
            .map(RecordViewFunctions::subfieldToLabeledRefOrName) 
            .toList()
        ;                
    }

    /**
     * Tries matched subfields in order and returns the first one that parses as a positive
     * integer. A raw value of 1999 gives 1999, while "0" or a value containing non-digits is
     * skipped and the next subfield is tried.
     */
    @NonNull
    public static Optional<LabeledValue<Integer>> publicationStartYear(FieldContainer detail) {
        return stream("d260.c,d264.c", detail)
            .map(RecordViewFunctions::subfieldToLabeledIntegerOpt)
            .flatMap(Optional::stream)            
            .findFirst()
        ;
    }

    /**
     * Each raw value is parsed as an Isbn, and it is kept only if both the Isbn object and the
     * checker accept its normalized form. The normalized string becomes the value and the original
     * text becomes the label.
     */
    @NonNull
    public static List<LabeledValue<String>> normalizedIsbns(FieldContainer detail) {
        return  stream(RecordWellKnownFields.DocumentIsbn.Value.QUERY_CODE, detail)            
            .map(subfield -> new Isbn(subfield.getRaw()))
            .filter(Isbn::isValid)
            .filter(isxn -> IsbnChecker.isValidIsbn(isxn.getNormalizedValue()))
            .map(isxn -> LabeledValue.of(isxn.getNormalizedValue(), Texts.ofNative(isxn.getValue())))
            .toList()
        ;
    }

    /**
     * Uses the same Isbn parsing as normalizedIsbns, but the final check uses ISSN rules.
     */
    @NonNull
    public static List<LabeledValue<String>> normalizedIssns(FieldContainer detail) {
        return  stream(RecordWellKnownFields.DocumentIssn.Value.QUERY_CODE, detail)            
            .map(subfield -> new Isbn(subfield.getRaw()))
            .filter(Isbn::isValid)
            .filter(isxn -> IsbnChecker.isValidIssn(isxn.getNormalizedValue()))
            .map(isxn -> LabeledValue.of(isxn.getNormalizedValue(), Texts.ofNative(isxn.getValue())))
            .toList()
        ;
    }
    
    /**
     * Returns the raw value of the first matched subfield; the label is discarded.
     */
    @NonNull
    public static Optional<String> primaryCpkId(FieldContainer detail) {
        return stream(RecordWellKnownFields.CpkRecordId.Value.QUERY_CODE, detail)
            .map(RecordViewFunctions::subfieldToLabeledStringValue)
            .map(LabeledValue::value)
            .findFirst()
        ;
    }

    /**
     * All query helpers go through here, so every result comes from the flattened and purified
     * group list.
     */
    private static Stream<SingleValFieldGroup> stream(String q, FieldContainer detail) {
        return queryParser.parse(q, FieldGroupFillerImpl.ofFlattedDetail(detail))
                .purify()
                .getAll()
                .stream()
            ;            
    }

    /**
     * Overload for fields, used by primaryAuthors. A linked field becomes a record reference
     * labeled with the field's text.
     */
    @NonNull
    private static LabeledRefOrName subfieldToLabeledRefOrName(Field<?> field) {
        if (field.hasRecordLink()) {
            return LabeledRecordRef.ofRecordLink(field.getExistingRecordLink(), field.getText());
        } else {
            return new LabeledName(field.getRaw(), field.getText());
        }
    }

    /**
     * Returns the group's own link object. requireNonNull throws if the group reports a link but
     * has none.
     */
    @NonNull
    private static LabeledRefOrName subfieldToLabeledRefOrName(SingleValFieldGroup subfield) {
        if (subfield.hasRecordLink()) {
            return Objects.requireNonNull(subfield.getRecordLink());
        } else {
            return new LabeledName(subfield.getRaw(), subfield.getText());
        }
    }

    /**
     * Subfields without a link fall back to a plain labeled string value.
     */
    @NonNull
    private static Labeled subfieldToLabeledRefOrStringValue(SingleValFieldGroup subfield) {
        if (subfield.hasRecordLink()) {
            return Objects.requireNonNull(subfield.getRecordLink());
        } else {
            return subfieldToLabeledStringValue(subfield);
        }
    }
    
    @NonNull
    private static LabeledValue<String> subfieldToLabeledStringValue(SingleValFieldGroup subfield) {
        return new LabeledValue<>(subfield.getRaw(), subfield.getText());
    }
    
    @NonNull
    private static Optional<LabeledValue<Integer>> subfieldToLabeledIntegerOpt(SingleValFieldGroup subfield) {
        if (StringUtil.hasCharsAndAllDigits(subfield.getRaw())) {
            // A digit string beyond int range makes parseInt throw, so the subfield is not
            // skipped.
            int number = Integer.parseInt(subfield.getRaw());
            if (NumberUtil.isPositive(number)) {
                return Optional.of(LabeledValue.ofNumber(number));
            }
        }
        return Optional.empty();
    }
    
    /**
     * Person alternative names come before topic alternative names. Values are raw strings and
     * duplicates are kept.
     */
    @NonNull
    public static List<String> authorityAlternativeNames(FieldContainer detail) {
        return Stream.concat(                
                stream(RecordWellKnownFields.AuthorityPersonAlternativeName.Value.QUERY_CODE, detail),
                stream(RecordWellKnownFields.AuthorityTopicAlternativeName.Value.QUERY_CODE, detail)
            ).map(SingleValFieldGroup::getRaw)
            .toList()
        ;
    }
    
}
