/*
 * Turns a list of legacy topfields into Field objects, each with its own subfields, record link,
 * suffix and typed value. apply first gathers every record ID the input mentions, both the owning
 * records and the linked ones, and loads them into one ReconsCache. Only then does it map each
 * topfield, so every later cache lookup finds its entry. Field types come from the fond of the
 * owning record. Subfields are built recursively, with indicator subfields placed first, and a
 * refholder subfield absorbs the sibling subfields that belong to its own subfield types. Simple
 * string content is parsed according to the field type's datatype or codebook.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.bool.StringToBooleanConverter;
import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.StringToLocalDateConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.number.StringToBigDecimalConverter;
import cz.sollania.portaro.record.ReconsCache;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.DateRangeFieldValue;
import cz.sollania.portaro.record.detail.value.DatetimeRangeFieldValue;
import cz.sollania.portaro.record.detail.value.InstantFieldValue;
import cz.sollania.portaro.record.detail.value.LocalDateFieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;

import jakarta.validation.constraints.NotEmpty;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.CoreConstants.Datatype.BOOLEAN;
import static cz.sollania.portaro.CoreConstants.Datatype.DATE;
import static cz.sollania.portaro.CoreConstants.Datatype.DATETIME;
import static cz.sollania.portaro.CoreConstants.Datatype.DATETIME_RANGE;
import static cz.sollania.portaro.CoreConstants.Datatype.DATE_RANGE;
import static cz.sollania.portaro.CoreConstants.Datatype.NUMBER;
import static cz.sollania.portaro.CoreConstants.Datatype.NUMBER_DECIMAL_2;
import static cz.sollania.portaro.CoreConstants.Datatype.NUMBER_DECIMAL_4;
import static cz.sollania.portaro.CoreConstants.Datatype.NUMBER_DECIMAL_6;
import static cz.sollania.portaro.marcxml.MarcConstants.MARCXML_LOCAL_DATE_FORMATTER;

/**
 * Converts legacy record fields into final Fields, resolving field types by fond, linked records and typed values.
 */
@Slf4j
@RequiredArgsConstructor
public class LegacyRecordFieldsToFieldsConverter implements Function<List<LegacyRecordTopfield<? extends LegacyRecordFieldValue>>, List<? extends Field<?>>> {

    @NonNull
    private final AllByIdsLoadable<RecordIdFondPair, UUID> recordFondPairsLoader;
    @NonNull
    private final FieldTypesByFondLoader editableFieldTypesByFondLoader;
    /**
     * Built here rather than passed in, because Lombok's required-args constructor skips final
     * fields that already have an initializer; the same holds for the number and boolean
     * converters below. It parses only the MARCXML date format, without an ISO fallback.
     */
    @NonNull
    private final StringToLocalDateConverter marcXmlSubfieldStringToLocalDateConverter = StringToLocalDateConverter.withoutIsoFallback(MARCXML_LOCAL_DATE_FORMATTER);
    @NonNull
    private final Converter<@NonNull String, @NonNull Instant> marcXmlSubfieldStringToInstantConverter;
    @NonNull
    private final StringToDateRangeConverter marcXmlSubfieldStringToDateRangeConverter;
    @NonNull
    private final TimezonedStringToDatetimeRangeConverter marcXmlSubfieldTimezonedStringToDatetimeRangeConverter;
    @NonNull
    private final StringToBigDecimalConverter marcXmlSubfieldStringToNumberConverter = StringToBigDecimalConverter.INSTANCE;
    /**
     * This converter does not accept a null source, and getValueEval also checks its result for
     * null, so a BOOLEAN value is never left null.
     */
    @NonNull
    private final Converter<@NonNull String, @NonNull Boolean> booleanConverter = StringToBooleanConverter.notAllowingNullSource();

    @Override
    public List<? extends Field<?>> apply(@NonNull List<LegacyRecordTopfield<? extends LegacyRecordFieldValue>> legacyRecordTopfields) {
        // The cache is fresh on every call, so nothing is shared between separate conversions.
        ReconsCache reconsCache = ReconsCache.empty();

        List<UUID> partialRecordIds = collectAllNeededRecordIdsToLoad(legacyRecordTopfields);
        // This must run before the mapping below, because mapTopfield and getRecordLink read from
        // the cache and getRecordLink fails on a missing entry.
        reconsCache.loadAbsents(partialRecordIds, recordFondPairsLoader);

        return ListUtil.convert(legacyRecordTopfields, legacyRecordTopfield -> mapTopfield(legacyRecordTopfield, reconsCache));
    }

    /**
     * Collects all record IDs (own and referenced) that need to be loaded before the topfields are mapped.
     */
    @NonNull
    private static List<UUID> collectAllNeededRecordIdsToLoad(@NonNull List<LegacyRecordTopfield<? extends LegacyRecordFieldValue>> legacyRecordTopfields) {
        // Walks all topfields and their nested subfields. It is called twice because a stream can
        // be consumed only once.
        Stream<UUID> recordIds = LegacyRecordFieldable.nestedBrowse(legacyRecordTopfields)
                .map(LegacyRecordFieldable::recordIdentifier)
                .flatMap(RecordIdentifier::streamIds);
        // Adds the IDs of the records that link values point to, so that links can be resolved to
        // a record and fond pair.
        Stream<UUID> referencedRecordIds = LegacyRecordFieldable.nestedBrowse(legacyRecordTopfields)
                .map(LegacyRecordFieldable::value)
                .filter(legacyRecordFieldValue -> legacyRecordFieldValue instanceof LegacyRecordFieldRecordValue)
                .map(LegacyRecordFieldRecordValue.class::cast)
                .map(LegacyRecordFieldRecordValue::recordId);
        // distinct keeps the load request free of repeated IDs when several fields point to the
        // same record.
        return Stream.concat(recordIds, referencedRecordIds)
                .distinct()
                .toList();
    }

    @NonNull
    private Field<?> mapTopfield(LegacyRecordTopfield<? extends LegacyRecordFieldValue> legacyRecordTopfield, ReconsCache reconsCache) {
        // The topfield's own record decides the fond, and the fond decides which field type
        // definitions apply.
        RecordIdFondPair recordIdFondPair = reconsCache.get(legacyRecordTopfield.recordIdentifier());
        FieldTypeId fieldTypeId = FieldTypeId.top(legacyRecordTopfield.topfieldCode());
        // sameCodeIndex tells apart repeated topfields that share a code within one record.
        RecordFieldId fieldId = RecordFieldId.of(recordIdFondPair, FieldId.top(legacyRecordTopfield.topfieldCode(), legacyRecordTopfield.sameCodeIndex()));
        // An unknown code still yields a type here, so mapping goes on instead of failing.
        EditableFieldType<?> fieldType = editableFieldTypesByFondLoader.getTopfieldTypeByFondAndIdOrUnknown(recordIdFondPair.fond(), fieldTypeId);

        return createTopfield(fieldType, fieldId, legacyRecordTopfield, reconsCache);
    }

    @NonNull
    private List<Field<?>> getSubfields(@NonNull EditableFieldType<?> parentFieldType, @NonNull RecordFieldId parentFieldId, @NonNull LegacyRecordFieldValue legacyRecordFieldValue,
                                        @Nullable @NullableNotBlank String ind1Value, @Nullable @NullableNotBlank String ind2Value,
                                        @NonNull ReconsCache reconsCache) {
        // Only a subfields value has children. Simple values and record values return no
        // subfields, and that is where the recursion through createSubfield stops.
        if (legacyRecordFieldValue instanceof LegacyRecordFieldSubfieldsValue subfieldsValue) {
            // The cutter consumes the subfields one by one, and refholder grouping can also take
            // later items out of it.
            ListCutter<LegacyRecordSubfield<? extends LegacyRecordFieldValue>> subfieldsCutter = ListCutter.ofCopyOf(subfieldsValue.subfields());
            List<Field<?>> subfields = new ArrayList<>();
            // Indicators are added as the first subfields
            if (ind1Value != null)
                subfields.add(createIndSubfield(parentFieldType, "ind1", ind1Value, parentFieldId));
            if (ind2Value != null)
                subfields.add(createIndSubfield(parentFieldType, "ind2", ind2Value, parentFieldId));
            while (subfieldsCutter.hasRemainingItems()) {
                // Takes the next unprocessed subfield. Siblings already cut by a refholder never
                // come back through this loop.
                LegacyRecordSubfield<? extends LegacyRecordFieldValue> legacyRecordSubfield = subfieldsCutter.cutFirst();
                EditableFieldType<?> fieldType = parentFieldType.getSubfieldTypeFor(legacyRecordSubfield.subfieldCode());
                // The ID is built from the resolved type's ID and this subfield's own
                // sameCodeIndex.
                RecordFieldId fieldId = parentFieldId.toSubfieldId(fieldType.getFieldTypeId(), legacyRecordSubfield.sameCodeIndex());
                // A refholder gathers the remaining siblings whose codes match any of its own
                // subfield types, and the whole group becomes one field. For example, if the
                // refholder's subfield types have codes b and c, the remaining b and c siblings
                // join it.
                if (fieldType.isRefholder()) {
                    List<? extends FieldType<?>> groupedFieldTypes = fieldType.getSubfieldTypes();
                    List<LegacyRecordSubfield<? extends LegacyRecordFieldValue>> nextSiblingSubfields = subfieldsCutter.cut(subfield ->
                            groupedFieldTypes.stream().anyMatch(groupedFieldType -> subfield.subfieldCode().equals(groupedFieldType.getCode())));
                    // The refholder subfield itself is put first, so the group is never empty, as
                    // findRecordValueFromGroupedSubfields requires.
                    List<LegacyRecordSubfield<? extends LegacyRecordFieldValue>> allSiblingSubfields = ListUtil.createNewListPrepending(legacyRecordSubfield, nextSiblingSubfields);
                    // If any member of the group links to a record, that link value stands for the
                    // whole group, and the other members' values are dropped because a record
                    // value has no subfields. Otherwise the group is wrapped as a subfields value,
                    // and createSubfield recurses into it with the refholder type.
                    LegacyRecordFieldValue recordValueFromAnySubfield = findRecordValueFromGroupedSubfields(parentFieldId, allSiblingSubfields).orElseGet(() -> new LegacyRecordFieldSubfieldsValue(allSiblingSubfields));

                    subfields.add(createSubfield(fieldType, fieldId, recordValueFromAnySubfield, reconsCache));
                } else {
                    subfields.add(createSubfield(fieldType, fieldId, legacyRecordSubfield.value(), reconsCache));
                }
            }
            return subfields;
        } else {
            return Field.noSubfields();
        }
    }

    /**
     * Finds the first record link value among the grouped sibling subfields; logs a warning when there is none.
     */
    private static Optional<LegacyRecordFieldValue> findRecordValueFromGroupedSubfields(@NonNull RecordFieldId parentFieldId,
            @NotEmpty List<LegacyRecordSubfield<? extends LegacyRecordFieldValue>> siblingSubfields) {
        // Takes only the first link value; any further link values in the group are ignored.
        Optional<LegacyRecordFieldRecordValue> firstRecordValue = siblingSubfields.stream()
                .filter(siblingSubfield -> siblingSubfield.value() instanceof LegacyRecordFieldRecordValue)
                .map(siblingSubfield -> (LegacyRecordFieldRecordValue) siblingSubfield.value())
                .findFirst();
        if (firstRecordValue.isEmpty())
            log.warn("There must be at least 1 subfield of {} with record link, but there are only {}", parentFieldId, siblingSubfields);
        // Widens Optional of the link value type to Optional of the general value type.
        return Optional.ofNullable(firstRecordValue.orElse(null));
    }

    private Field<AcceptableValueFieldValue<LabeledIdentified<?>>> createIndSubfield(@NonNull EditableFieldType<?> parentFieldType, String indFieldCode, @NonNull String indValue,
                                                                                     RecordFieldId parentFieldId) {
        EditableFieldType<?> ind1Type = parentFieldType.getSubfieldTypeFor(indFieldCode);
        // An indicator is valid only as a codebook entry. A type without a codebook fails here at
        // once, while getById resolves the raw indicator character.
        Codebook<? extends LabeledIdentified<?>, String> indCodebook = (Codebook<? extends LabeledIdentified<?>, String>) ind1Type.getCodebook()
                .orElseThrow(() -> new IllegalStateException("Indicator type %s must have codebook, but it doesn't".formatted(ind1Type)));
        LabeledIdentified<?> acceptableValue = indCodebook.getById(indValue);
        // Index 0 is used because each indicator occurs at most once per field.
        RecordFieldId fieldId = parentFieldId.toSubfieldId(ind1Type.getFieldTypeId(), 0);
        return new Field<>(UuidGenerator.forIdentifier(), fieldId, ind1Type, Field.NO_LINK, Field.NO_SUFFIX,
                FormulaEvaluation.success(AcceptableValueFieldValue.ofSomeIdentified(acceptableValue, resolveOrigin(fieldId))),
                Field.noSubfields());
    }

    @NonNull
    private Field<?> createTopfield(@NonNull EditableFieldType<?> fieldType, RecordFieldId fieldId, LegacyRecordTopfield<? extends LegacyRecordFieldValue> legacyRecordTopfield, @NonNull ReconsCache reconsCache) {
        // The raw FormulaEvaluation cast lets an evaluation of any value type fit the Field
        // constructor's generic parameter. The topfield's ind1 and ind2 are passed on only here.
        return new Field<>(UuidGenerator.forIdentifier(), fieldId, fieldType,
                getRecordLink(legacyRecordTopfield.value(), reconsCache), getSuffix(legacyRecordTopfield.value()),
                (FormulaEvaluation) getValueEval(fieldType, fieldId, legacyRecordTopfield.value()), getSubfields(fieldType, fieldId, legacyRecordTopfield.value(), legacyRecordTopfield.ind1(), legacyRecordTopfield.ind2(), reconsCache));
    }

    @NonNull
    private Field<?> createSubfield(@NonNull EditableFieldType<?> fieldType, @NonNull RecordFieldId fieldId,
                                    @NonNull LegacyRecordFieldValue legacyRecordFieldValue, @NonNull ReconsCache reconsCache) {
        // Builds a subfield the same way as a topfield, but without indicators, and it recurses
        // through getSubfields for nested values.
        return new Field<>(UuidGenerator.forIdentifier(), fieldId, fieldType,
                getRecordLink(legacyRecordFieldValue, reconsCache), getSuffix(legacyRecordFieldValue),
                (FormulaEvaluation) getValueEval(fieldType, fieldId, legacyRecordFieldValue), getSubfields(fieldType, fieldId, legacyRecordFieldValue, null, null, reconsCache));
    }

    private @Nullable FormulaEvaluation<?> getValueEval(@NonNull EditableFieldType<?> fieldType, @NonNull RecordFieldId fieldId,
                                                                @NonNull LegacyRecordFieldValue legacyRecordFieldValue) {
        // Only simple string content gets a typed value; record values and subfields values end
        // with noValue below. The datatype is read only on this path, so only fields with simple
        // content need one.
        if (legacyRecordFieldValue instanceof LegacyRecordFieldSimpleValue(String content)) {
            Set<RecordIdFondPair> origin = resolveOrigin(fieldId);

            // The datatype is checked first. The codebook or plain-string handling is used only
            // when the datatype matches none of the listed date, time, range, boolean or number
            // types.
            ScalarDatatype valueDatatype = fieldType.getValueDatatypeOrThrow();
            if (valueDatatype.equals(DATE)) {
                LocalDate value = marcXmlSubfieldStringToLocalDateConverter.convert(content);
                return FormulaEvaluation.success(LocalDateFieldValue.of(value, origin));
            } else if (valueDatatype.equals(DATETIME)) {
                Instant value = marcXmlSubfieldStringToInstantConverter.convert(content);
                return FormulaEvaluation.success(InstantFieldValue.of(value, origin));
            } else if (valueDatatype.equals(DATE_RANGE)) {
                DateRange value = marcXmlSubfieldStringToDateRangeConverter.convert(content);
                return FormulaEvaluation.success(DateRangeFieldValue.of(value, origin));
            } else if (valueDatatype.equals(DATETIME_RANGE)) {
                DatetimeRange value = marcXmlSubfieldTimezonedStringToDatetimeRangeConverter.convert(content);
                return FormulaEvaluation.success(DatetimeRangeFieldValue.of(value, origin));
            } else if (valueDatatype.equals(BOOLEAN)) {
                Boolean value = Objects.requireNonNull(booleanConverter.convert(content));
                return FormulaEvaluation.success(BooleanFieldValue.of(value, origin));
            } else if (valueDatatype.equals(NUMBER) || valueDatatype.equals(NUMBER_DECIMAL_2) || valueDatatype.equals(NUMBER_DECIMAL_4)) {
                BigDecimal value = marcXmlSubfieldStringToNumberConverter.convert(content);
                return FormulaEvaluation.success(NumberFieldValue.of(value, origin));
            } else if (valueDatatype.equals(NUMBER_DECIMAL_6)) {
                // This throws instead of falling through, so content of this datatype never
                // becomes a string or codebook value.
                throw new UnsupportedOperationException("Number with precision 6 is not supported");
            }

            if (fieldType.getCodebook().isPresent()) {
                Codebook<? extends LabeledIdentified<?>, String> codebook = (Codebook<? extends LabeledIdentified<?>, String>) fieldType.getCodebook().get();
                // The content is used as the codebook ID, so a coded field stores the matching
                // entry instead of the raw text.
                LabeledIdentified<?> acceptableValue = codebook.getById(content);
                return FormulaEvaluation.success(AcceptableValueFieldValue.ofSomeIdentified(acceptableValue, origin));
            } else {
                return FormulaEvaluation.success(StringFieldValue.of(content, origin));
            }
        }
        return Field.noValue();
    }

    private @Nullable RecordIdFondPair getRecordLink(@NonNull LegacyRecordFieldValue legacyRecordFieldValue, @NonNull ReconsCache reconsCache) {
        if (legacyRecordFieldValue instanceof LegacyRecordFieldRecordValue recordValue) {
            // Every linked ID was loaded in apply, so a null here means the loader returned no
            // pair for that ID, and the conversion stops with an exception.
            return Objects.requireNonNull(reconsCache.get(recordValue.recordId()));
        } else {
            return Field.NO_LINK;
        }
    }

    private @Nullable String getSuffix(@NonNull LegacyRecordFieldValue legacyRecordFieldValue) {
        // A suffix comes only from a record link value; all other values have none.
        if (legacyRecordFieldValue instanceof LegacyRecordFieldRecordValue recordValue) {
            return recordValue.suffix();
        } else {
            return Field.NO_SUFFIX;
        }
    }

    @NonNull
    private Set<RecordIdFondPair> resolveOrigin(@NonNull RecordFieldId fieldId) {
        // The origin is just the record that owns the field, as a one-element set.
        return Set.of(fieldId.recordIdFondPair());
    }

}
