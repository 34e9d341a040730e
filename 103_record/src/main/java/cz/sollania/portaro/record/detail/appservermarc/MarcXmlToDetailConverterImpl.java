/*
 * Turns MARC XML records into field containers, reading each record element into a response object
 * and then building leader, table-of-contents, control and data fields from it. The field types
 * come from the definitions loaded for the record's fond, picked by field number and by whether
 * the fond is an authority fond. Each subfield string becomes a typed value according to its field
 * type's datatype or codebook, and any value that fails to convert is kept as a string. In import
 * mode only fields whose transfer type permits the transfer are kept; the leader and the table of
 * contents are always added.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import cz.sollania.portaro.bool.StringToBooleanConverter;
import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.StringToLocalDateConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.number.StringToBigDecimalConverter;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.FondedIdentifiedFieldContainer;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.detail.convert.MarcXmlToDetailConverter;
import cz.sollania.portaro.record.detail.convert.RecordDetailFromMarcXmlConstructionException;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.DateRangeFieldValue;
import cz.sollania.portaro.record.detail.value.DatetimeRangeFieldValue;
import cz.sollania.portaro.record.detail.value.FieldPayload;
import cz.sollania.portaro.record.detail.value.InstantFieldValue;
import cz.sollania.portaro.record.detail.value.LocalDateFieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.NotEmpty;

import java.io.StringReader;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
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
import static cz.sollania.portaro.commons.util.ObjectUtil.elvis;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.OriginStrategy.ALWAYS_SELF_ORIGIN;
import static cz.sollania.portaro.record.detail.TransferType.ADD;
import static cz.sollania.portaro.record.detail.TransferType.OVERWRITE;
import static cz.sollania.portaro.record.detail.TransferType.REWRITE_WHEN_CREATING;
import static cz.sollania.portaro.record.fond.FondTypeResolver.isAuthorityFond;
import static java.util.Objects.requireNonNull;

/**
 * Stateless apart from its injected collaborators; each record is built by a fresh Assembler, so
 * one instance can convert many records in turn.
 */
@Slf4j
@AllArgsConstructor
public class MarcXmlToDetailConverterImpl implements MarcXmlToDetailConverter {

    /** If true, only some data will be imported */
    private final boolean importMode;

    /**
     * Supplies the field type definitions for a fond; each record gets a loader bound to its own
     * fond.
     */
    private final @NonNull FieldTypesByFondLoader editableFieldTypesByFondLoader;
    private final @NonNull Converter<@NonNull String, @NonNull Instant> marcXmlSubfieldStringToInstantConverter;
    private final @NonNull StringToDateRangeConverter marcXmlSubfieldStringToDateRangeConverter;
    private final @NonNull TimezonedStringToDatetimeRangeConverter marcXmlSubfieldTimezonedStringToDatetimeRangeConverter;
    /**
     * Resolves fond ids both for the record itself in convertSingle and for record links carried
     * by subfields.
     */
    private final @NonNull ByIdLoadable<Fond, Integer> fondLoader;

    /**
     * Accepts only the MARC XML local date format with no ISO fallback, so a date in any other
     * form fails to convert and is kept as a string value.
     */
    private final @NonNull StringToLocalDateConverter marcXmlSubfieldStringToLocalDateConverter = StringToLocalDateConverter.withoutIsoFallback(MarcConstants.MARCXML_LOCAL_DATE_FORMATTER);
    private final @NonNull Converter<@NonNull String, @NonNull BigDecimal> marcXmlSubfieldStringToNumberConverter = StringToBigDecimalConverter.INSTANCE;
    /**
     * Rejects a null source instead of mapping it to a value.
     */
    private final @NonNull Converter<@NonNull String, @NonNull Boolean> booleanConverter = StringToBooleanConverter.notAllowingNullSource();

    /**
     * Created once per converter and reused for every record element it reads.
     */
    private final @NonNull AppserverMarcXmlDeserializer appserverMarcXmlDeserializer = new AppserverMarcXmlDeserializer();


    @Override
    public IdentifiedFieldContainer convertSingle(@NonNull String xmlString) throws RecordDetailFromMarcXmlConstructionException {
        // Every failure on this path, whether parsing, a missing fond id, an unknown fond or a
        // document with no record, is rethrown as one construction exception carrying the input
        // XML.
        try {
            // The builder does not resolve external entities or load external DTDs, so only the
            // content of the given string is parsed.
            Document xmlDocument = createSaxBuilder().build(new StringReader(xmlString));
            // The fond comes from the record's own fond id, and orElseThrow fails when the record
            // has none; only the first record element is returned and any others are ignored,
            // while an empty result throws.
            return convertMultipleRecords(marcRecord -> fondLoader.getById(marcRecord.getFondId().orElseThrow()), xmlDocument).stream().findFirst().orElseThrow();
        } catch (Exception ex) {
            throw new RecordDetailFromMarcXmlConstructionException(xmlString, ex);
        }
    }

    /**
     * Configures SAX features by their standard feature URIs; it returns a new builder on each
     * call.
     */
    private static SAXBuilder createSaxBuilder() {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    @Override
    public List<IdentifiedFieldContainer> convertMultipleRecords(@NonNull Function<RecordAppserverMarcResponse, Fond> recordFondResolver,
            @NonNull Document xmlDocument) throws RecordDetailFromMarcXmlConstructionException {
        // Records are looked up in the root element's namespace, so record elements in any other
        // namespace are not found.
        var ns = xmlDocument.getRootElement().getNamespace();
        List<Element> recordElems = xmlDocument.getRootElement().getChildren("record", ns);
        // Records are converted in document order, so the result lists them in the same order as
        // the XML.
        return ListUtil.convert(recordElems, recordElem -> {
           try {
                return mapSingleRecordElementToDetail(recordFondResolver, recordElem, ns);
            } catch (DataConversionException e) {
               // The exception carries all record elements serialized together, not only the
               // record that failed.
               XMLOutputter outputter = new XMLOutputter();
               String xmlString = outputter.outputString(recordElems);
               throw new RecordDetailFromMarcXmlConstructionException(xmlString, e);
            }
        });
    }

    private IdentifiedFieldContainer mapSingleRecordElementToDetail(
            @NonNull Function<RecordAppserverMarcResponse, Fond> recordFondResolver,
            Element recordElem, Namespace ns) throws DataConversionException {
        // Turns the raw element into leader, toc, control field and data field responses before
        // any field types are involved.
        RecordAppserverMarcResponse marcRecord = appserverMarcXmlDeserializer.deserialize(recordElem, ns);

        RecordIdentifier id = RecordIdentifier.of(marcRecord.getId());

        // The caller decides which fond applies, and that fond governs the authority flag and the
        // field type definitions used below.
        Fond fond = recordFondResolver.apply(marcRecord);
        // The native name stays unknown here; the pair holds only the id and the fond.
        RecordIdFondPair recordIdFondPair = RecordIdFondPair.ofUnknownNativeName(id, fond);

        // The static loader is bound to this record's fond, so every field type lookup in the
        // Assembler uses that fond's definitions.
        return new Assembler(recordIdFondPair, marcRecord, isAuthorityFond(fond), editableFieldTypesByFondLoader.toStaticLoader(fond))
                .createDetailFromMarcResponse();
    }



    /**
     * Inner class, so it reads the outer converters, fond loader and import mode; one instance
     * builds one record and is then dropped.
     */
    @AllArgsConstructor
    private class Assembler {
        private final @NonNull RecordIdFondPair recordIdFondPair;
        private final @NonNull RecordAppserverMarcResponse marcRecord;
        /**
         * Selects the authority or document variant of every record-level field type id.
         */
        private final boolean recordIsAuthority;
        private final @NonNull FieldTypesByFondLoader.StaticFondLoader staticFondFieldTypeLoader;


        private @NonNull IdentifiedFieldContainer createDetailFromMarcResponse() {
            // The container is keyed by the record and fond pair, which is also passed as the
            // owning record of every field created below.
            FondedIdentifiedFieldContainer container = new FondedIdentifiedFieldContainer(recordIdFondPair);

            // Fields are appended in this order of leader, toc, control fields and then data
            // fields, which sets their order in the container.
            processLeader(marcRecord.getLeader(), container);
            processToc(marcRecord.getToc(), container);

            processControlfields(marcRecord.getControlfields(), container);
            processDatafields(marcRecord.getDatafields(), container);

            return container;
        }

        /**
         * Adds the leader as a top-level field without the import-mode check, so it is present in
         * every converted record.
         */
        private void processLeader(LeaderAppserverMarcResponse leader, FieldContainer container) {
            // The leader type id depends on the authority flag; an id missing from the fond still
            // gives a type through the unknown fallback.
            @SuppressWarnings("rawtypes")
            EditableFieldType fieldType = staticFondFieldTypeLoader.getTopByIdOrUnknown(recordIsAuthority
                    ? FieldTypes.AUTHORITY_LEADER_FIELD_TYPE_ID
                    : FieldTypes.DOCUMENT_LEADER_FIELD_TYPE_ID);
            // No record link is passed for the leader, and the leader response object serves only
            // as the identifier in a failed-conversion warning.
            FieldPayload<?> payload = getPayload(leader.value(), fieldType, null, leader);
            // A null parent id makes this a top-level field, and a new UUID identifies it.
            container.add(fieldType.<Field<?>>createFieldByParentId(recordIdFondPair, null, UuidGenerator.forIdentifier(), payload));
        }

        /**
         * Nothing is added when the record has no toc; otherwise a toc field holds a content
         * subfield and, when a PDF value exists, a URL subfield.
         */
        private void processToc(Optional<TocAppserverMarcResponse> toc, FieldContainer container) {
            if (toc.isPresent()) {
                EditableFieldType<?> tocFieldType = staticFondFieldTypeLoader.getTopByIdOrUnknown(FieldTypes.TOC_FIELD_TYPE_ID);
                // The toc field is created empty and added first, so its id can be the parent id
                // of the subfields below.
                Field<?> tocField = tocFieldType.createEmptyFieldByParentId(recordIdFondPair, null, UuidGenerator.forIdentifier());
                container.add(tocField);

                @SuppressWarnings("rawtypes")
                EditableFieldType tocContentFieldType = tocFieldType.getSubfieldTypeFor(FieldTypes.TOC_CONTENT_FIELD_TYPE_ID);
                FieldPayload<?> payload = getPayload(toc.get().value(), tocContentFieldType, null, toc.get());
                tocField.add(tocContentFieldType.<Field<?>>createFieldByParentId(recordIdFondPair, tocField.getFieldId(), UuidGenerator.forIdentifier(), payload));

                // The URL subfield is added only when the toc has a PDF value.
                if (toc.get().pdf() != null) {
                    @SuppressWarnings("rawtypes")
                    EditableFieldType tocUrlFieldType = tocFieldType.getSubfieldTypeFor(FieldTypes.TOC_URL_FIELD_TYPE_ID);
                    // The PDF string is converted like any other value by the URL subfield's
                    // datatype.
                    FieldPayload<?> urlPayload = getPayload(toc.get().pdf(), tocUrlFieldType, null, toc.get());
                    tocField.add(tocUrlFieldType.<Field<?>>createFieldByParentId(recordIdFondPair, tocField.getFieldId(), UuidGenerator.forIdentifier(), urlPayload));
                }
            }
        }

        /**
         * Control fields hold one value each, so each one becomes a single top-level field with no
         * subfields.
         */
        private void processControlfields(List<ControlfieldAppserverMarcResponse> controlfields, FieldContainer container) {
            for (ControlfieldAppserverMarcResponse marcControlfield : controlfields) {
                @SuppressWarnings({"rawtypes", "unchecked"})
                EditableFieldType fieldType = staticFondFieldTypeLoader.getTopByIdOrUnknown(FieldTypeId.recordField(recordIsAuthority, marcControlfield.number()));

                // In import mode a control field whose transfer type is not one of the allowed
                // ones is skipped completely.
                if (isAllowed(fieldType)) {
                    FieldPayload<?> payload = getPayload(marcControlfield.value(), fieldType, null, marcControlfield);
                    container.add(fieldType.createFieldByParentId(recordIdFondPair, null, UuidGenerator.forIdentifier(), payload));
                }
            }
        }

        /**
         * Each data field becomes an empty top-level field filled with indicator and subfield
         * children.
         */
        private void processDatafields(List<DatafieldAppserverMarcResponse> datafields, FieldContainer container) {
            for (DatafieldAppserverMarcResponse marcDatafield : datafields) {
                @SuppressWarnings({"rawtypes", "unchecked"})
                EditableFieldType fieldType = staticFondFieldTypeLoader.getTopByIdOrUnknown(FieldTypeId.recordField(recordIsAuthority, marcDatafield.number()));

                // A data field whose type has no autonomous subfield types only causes a warning;
                // it is still processed.
                if ( ! fieldType.hasAutonomousSubfieldTypes()) {
                    log.warn("Field {} in given XML is datafield but it has no autonomous subfields in FDEF (field {}, defined field type {})", marcDatafield.number(), marcDatafield, fieldType);
                }

                if (isAllowed(fieldType)) {
                    // Added to the container before its children are built, so its field id is
                    // available as their parent id.
                    Field<?> datafield = fieldType.createEmptyFieldByParentId(recordIdFondPair, null, UuidGenerator.forIdentifier());
                    container.add(datafield);

                    processInd(fieldType, datafield, "ind1", marcDatafield.ind1());
                    processInd(fieldType, datafield, "ind2", marcDatafield.ind2());
                    // The cutter works on a copy, so consuming subfields leaves the response's
                    // list unchanged.
                    processSubfields(ListCutter.ofCopyOf(marcDatafield.subfields()), fieldType, datafield);
                }
            }
        }

        /**
         * The indicator value is converted through the subfield type that the parent type defines
         * for the code ind1 or ind2.
         */
        private void processInd(@NonNull EditableFieldType<?> parentFieldType, @NonNull Field<?> datafield, @NonNull String fieldCode, @NotEmpty @NonNull String indValue) {
            // # value represents blank indicator - ind is validly blank
            if (indValue.equals("#")) { return; }

            @SuppressWarnings("rawtypes")
            EditableFieldType indFieldType = parentFieldType.getSubfieldTypeFor(fieldCode);
            // The indicator's field type id stands in as the identifier in a failed-conversion
            // warning.
            FieldPayload<?> payload = getPayload(indValue, indFieldType, null, indFieldType.getFieldTypeId());
            datafield.add(indFieldType.createFieldByParentId(recordIdFondPair, datafield.getFieldId(), UuidGenerator.forIdentifier(), payload));
        }

        /**
         * Consumes subfields in order and adds each allowed one under the data field; at most one
         * reference holder field is created for each data field.
         */
        private void processSubfields(@NonNull ListCutter<SubfieldAppserverMarcResponse> subfieldsCutter, @NonNull EditableFieldType<?> parentFieldType, @NonNull Field<?> container) {
            // Once a reference holder exists, later subfields skip the holder check, even if they
            // name a different holder type.
            boolean refHolderCreated = false;

            while (subfieldsCutter.hasRemainingItems()) {
                SubfieldAppserverMarcResponse marcSubfield = subfieldsCutter.cutFirst();
                @SuppressWarnings({"rawtypes", "unchecked"})
                EditableFieldType fieldType = parentFieldType.getSubfieldTypeFor(marcSubfield.code());

                if ( ! refHolderCreated) {
                    // The first subfield whose type declares a complex reference holder triggers
                    // creation of that holder as a sibling under the same data field.
                    Optional<FieldTypeId> complexRefholderOfField = FieldType.getComplexRefholderOf(fieldType);
                    if (complexRefholderOfField.isPresent()) {
                        refHolderCreated = true;
                        @SuppressWarnings({"rawtypes", "unchecked"})
                        EditableFieldType<?> refholderType = staticFondFieldTypeLoader.getByIdOrUnknown(complexRefholderOfField.get());

                        @SuppressWarnings("rawtypes")
                        Field refholderField = refholderType.createEmptyFieldByParentId(recordIdFondPair, container.getFieldId(), UuidGenerator.forIdentifier());
                        container.add(refholderField);

                        RecordIdFondPair recordLink = getRecordLinkIfExists(marcSubfield);
                        // Only a subfield that links to a record gives the holder a link and a
                        // successful evaluation made of the subfield string and that link.
                        if (recordLink != null) {
                            refholderField.setRecordLink(recordLink);
                            refholderField.setValueEvaluation(FormulaEvaluation.success(StringFieldValue.of(marcSubfield.value(), Set.of(recordLink))));
                        }
                    }
                }

                // The holder step above runs before this check, so a holder can be created even
                // when its triggering subfield is then skipped in import mode.
                if (isAllowed(fieldType)) {
                    // Each allowed subfield also carries its own record link in its payload, so a
                    // linked subfield's link is stored both here and on the holder.
                    FieldPayload<?> payload = getPayload(marcSubfield.value(), fieldType, getRecordLinkIfExists(marcSubfield), marcSubfield);
                    container.add(fieldType.createFieldByParentId(recordIdFondPair, container.getFieldId(), UuidGenerator.forIdentifier(), payload));
                }
            }
        }

        private @Nullable RecordIdFondPair getRecordLinkIfExists(@NonNull SubfieldAppserverMarcResponse marcSubfield) {
            // When the subfield has a record id, its fond id is required too, and requireNonNull
            // throws if it is missing; the fond is loaded by that id to build the link.
            return elvis(marcSubfield.recordId(), id -> {
                Fond fond = fondLoader.getById(requireNonNull(marcSubfield.fondId()));
                return RecordIdFondPair.ofUnknownNativeName(id, fond);
            });
        }


        /**
         * Pairs the typed value with an optional record link; the last argument serves only as the
         * identifier in a failed-conversion warning.
         */
        private <VH extends ScalarFieldValue<VH, VALUE>, VALUE> @NonNull FieldPayload<VH> getPayload(@NonNull String stringValue, @NonNull FieldType<VH> fieldType, @Nullable RecordIdFondPair recordLink, Object fieldIdentifierForLog) {
            // Fields whose storage behaviour is always self origin name this record as their
            // origin; all others get an empty origin set.
            Set<RecordIdFondPair> origin = fieldType.getFieldStorageBehaviour().originStrategy().equals(ALWAYS_SELF_ORIGIN)
                    ? Set.of(recordIdFondPair)
                    : Set.of();

            VH fieldValue = getFieldValue(stringValue, fieldType, origin, fieldIdentifierForLog);
            return FieldPayload.of(fieldValue, recordLink);
        }

        /**
         * Universal field value getter - no value may be specially treated here!
         * Falls back to a string value when the value cannot be converted.
         */
        @SuppressWarnings("unchecked")
        private <VH extends ScalarFieldValue<VH, VALUE>, VALUE> @NonNull VH getFieldValue(@NonNull String stringValue, @NonNull FieldType<VH> fieldType, @NonNull Set<RecordIdFondPair> origins, Object fieldIdentifierForLog) {
            // Any exception in this block is logged and ends in the string value below, including
            // a missing datatype, a converter returning null, which requireNonNull turns into an
            // exception, or a codebook lookup failure.
            try {
                ScalarDatatype valueDatatype = fieldType.getValueDatatypeOrThrow();
                // Checks run in this order; for example a NUMBER_DECIMAL_2 type with the string
                // 12.50 becomes a number value holding 12.50, while text that does not parse falls
                // back to a string value.
                if      (valueDatatype.equals(DATE))          { LocalDate value = requireNonNull(marcXmlSubfieldStringToLocalDateConverter.convert(stringValue));
                                                                return (VH) LocalDateFieldValue.of(value, origins); }
                else if (valueDatatype.equals(DATETIME))      { Instant value = requireNonNull(marcXmlSubfieldStringToInstantConverter.convert(stringValue));
                                                                return (VH) InstantFieldValue.of(value, origins); }
                else if (valueDatatype.equals(BOOLEAN))       { Boolean value = requireNonNull(booleanConverter.convert(stringValue));
                                                                return (VH) BooleanFieldValue.of(value, origins); }
                else if (valueDatatype.equals(NUMBER)
                      || valueDatatype.equals(NUMBER_DECIMAL_2)
                      || valueDatatype.equals(NUMBER_DECIMAL_4)) { BigDecimal value = requireNonNull(marcXmlSubfieldStringToNumberConverter.convert(stringValue));
                                                                return (VH) NumberFieldValue.of(value, origins); }
                else if (valueDatatype.equals(DATE_RANGE))    { DateRange value = marcXmlSubfieldStringToDateRangeConverter.convert(stringValue);
                                                                return (VH) DateRangeFieldValue.of(value, origins); }
                else if (valueDatatype.equals(DATETIME_RANGE)){ DatetimeRange value = marcXmlSubfieldTimezonedStringToDatetimeRangeConverter.convert(stringValue);
                                                                return (VH) DatetimeRangeFieldValue.of(value, origins); }
                else if (valueDatatype.equals(NUMBER_DECIMAL_6))
                                                              { throw new UnsupportedOperationException("Number with precision 6 is not supported"); }
                else if (fieldType.getCodebook().isPresent()) {
                                                                Codebook<? extends LabeledIdentified<?>, String> codebook = (Codebook<? extends LabeledIdentified<?>, String>) fieldType.getCodebook().get();
                                                                LabeledIdentified<?> acceptableValue = codebook.getById(stringValue);
                                                                return (VH) AcceptableValueFieldValue.ofSomeIdentified(acceptableValue, origins);
                                                         }
            } catch (Exception e) {
                log.warn("Incorrect format of field value (field {}, value {})", fieldIdentifierForLog, stringValue, e);
            }

            // Reached also when no datatype matches and the type has no codebook, so plain text
            // fields get their string value here without a warning.
            return (VH) StringFieldValue.of(stringValue, origins);
        }

        /**
         * Outside import mode every field is allowed; in import mode only the ADD, OVERWRITE and
         * REWRITE_WHEN_CREATING transfer types pass.
         */
        private boolean isAllowed(FieldType<?> type) {
            return ! importMode
                    || EnumSet.of(ADD, OVERWRITE, REWRITE_WHEN_CREATING).contains(type.getTransferType());
        }
    }
}
