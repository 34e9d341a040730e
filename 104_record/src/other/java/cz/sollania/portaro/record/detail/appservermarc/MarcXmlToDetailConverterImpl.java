/*
 * Turns MARC XML into record details: each record element is deserialized, its authority or
 * document side is resolved, and its leader, table of contents, control fields and data fields
 * become fields built from types looked up by MARC number under that side's root type id. Data
 * field subfields are first grouped so that all composite subfields form one linked-record field
 * while plain subfields map one by one to text, date or record-link values. In import mode,
 * control fields, data fields and subfields whose type has a transfer type outside the allowed set
 * are dropped; the leader and table of contents are always kept.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.date.StringToDateConverter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.record.detail.DatafieldType;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeLoader;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.detail.IndicatorTypeLoader;
import cz.sollania.portaro.record.detail.SimpleIdentifiedFieldContainer;
import cz.sollania.portaro.record.detail.SubfieldTypeId;
import cz.sollania.portaro.record.detail.TransferType;
import cz.sollania.portaro.record.detail.convert.MarcXmlToDetailConverter;
import cz.sollania.portaro.record.detail.convert.RecordDetailFromMarcXmlConstructionException;
import cz.sollania.portaro.record.detail.value.DateValueCommand;
import cz.sollania.portaro.record.detail.value.FieldLabel;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.MultilabeledPredefinedMissingRecordValueCommand;
import cz.sollania.portaro.record.detail.value.MultilabeledPredefinedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.SinglelabeledPredefinedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.record.fond.Fond;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

/**
 * Na základě načtené definice metadat údajů popisné a autoritní databáze vytvoří z XML formátu MARC21 bibliografický popis dokumentu.
 */
@RequiredArgsConstructor
@Slf4j
public class MarcXmlToDetailConverterImpl implements MarcXmlToDetailConverter {
    /**
     * When true, only field types with an accepted transfer type are copied into the detail; when
     * false, every mapped field is kept.
     */
    private final boolean importMode;
    /** Zdroj typů, ve kterém se dohledá typ konkrétního údaje */
    @NonNull
    private final FieldTypeLoader fieldTypeLoader;

    /**
     * Field initializers keep this and the deserializer out of the Lombok-generated constructor,
     * so each converter instance gets its own date parser fixed to the MARC XML date format.
     */
    @NonNull
    private final Converter<String, Date> marcXmlSubfieldDateToDateConverter = new StringToDateConverter(MarcConstants.MARCXML_DATE_FORMAT);
    @NonNull
    private final MarcXmlDeserializer marcXmlDeserializer = new MarcXmlDeserializer();

    /**
     * Indicators are resolved against one of these two loaders, picked per record by whether it is
     * an authority.
     */
    @NonNull
    private final IndicatorTypeLoader authorityIndicatorTypeLoader;
    @NonNull
    private final IndicatorTypeLoader documentIndicatorTypeLoader;
    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;

    @Override
    public IdentifiedFieldContainer convertSingle(@NonNull String xmlString) throws RecordDetailFromMarcXmlConstructionException {
        // Any failure, including an empty document, is rethrown as a construction exception
        // carrying the whole input string.
        try {
            Document xmlDocument = createSaxBuilder().build(new StringReader(xmlString));
            // The null force flag means the side must come from the record's fond; a document with
            // no record element makes the empty stream throw and land in the catch below.
            return convertMultipleRecords(null, xmlDocument).stream().findFirst().orElseThrow();
        } catch (Exception ex) {
            throw new RecordDetailFromMarcXmlConstructionException(xmlString, ex);
        }
    }

    @Override
    public List<IdentifiedFieldContainer> convertMultipleRecords(@Nullable Boolean forceRecordsAreAuthorities, @NonNull Document xmlDocument) throws RecordDetailFromMarcXmlConstructionException {
        // Record elements are looked up in the root element's own namespace, so both namespaced
        // and plain MARC XML are read.
        final Namespace ns = xmlDocument.getRootElement().getNamespace();
        final var recordElems = xmlDocument.getRootElement().getChildren("record", ns);
        return ListUtil.convert(recordElems, recordObj -> {
            try {
                return mapSingleRecordElementToDetail(forceRecordsAreAuthorities, (Element) recordObj, ns);
            } catch (DataConversionException e) {
                final XMLOutputter outputter = new XMLOutputter();
                // The exception text holds the serialized record list, not just the element that
                // failed.
                final String xmlString = outputter.outputString(recordElems);
                throw new RecordDetailFromMarcXmlConstructionException(xmlString, e);
            }
        });
    }

    private IdentifiedFieldContainer mapSingleRecordElementToDetail(@Nullable Boolean forceRecordIsAuthority, Element recordElem, Namespace ns) throws DataConversionException {
        final RecordAppserverMarcResponse marcRecord = marcXmlDeserializer.deserialize(recordElem, ns);
        // An explicit flag wins; otherwise the fond id is loaded and asked whether it belongs to
        // authorities. A missing fond id, or a loader returning null, leaves the Optional empty
        // and orElseThrow throws NoSuchElementException.
        final boolean recordIsAuthority = Optional.ofNullable(forceRecordIsAuthority)
                // pokud není strana zadaná uvnitř položky, zkus ji dohledat podle databáze fondu
                .or(() -> marcRecord.getFondId().map(fondLoader::getById).map(Fond::isOfAuthority))
                // je-li stále prázdná, pravděpodobně došlo k systémové chybě nebo výjimečné konfiguraci!
                .orElseThrow();

        // The root type id for the chosen side is the prefix for every field type lookup below, so
        // the same MARC number maps to different definitions for authorities and documents.
        return mapMarcToRecordDetail(FieldTypeId.record(recordIsAuthority), marcRecord, recordIsAuthority);
    }

    private IdentifiedFieldContainer mapMarcToRecordDetail(FieldTypeId recordTypeId, RecordAppserverMarcResponse marcRecord, boolean recordIsAuthority) {
        // The detail keeps the record's UUID, while every field created here gets a fresh random
        // UUID, so converting the same XML twice gives equal records with different field ids.
        IdentifiedFieldContainer detail = new SimpleIdentifiedFieldContainer(marcRecord.getId());

        // leader je zvlášť vložený control field, vkládá se jako první
        final FieldType fieldType = fieldTypeLoader.getTopfieldTypeById(FieldTypeId.field(recordTypeId, "leader"));
        final FieldValueCommand command = new StringValueCommand(marcRecord.getLeader().getValue());
        detail.add(fieldType.createField(detail, UUID.randomUUID(), command));

        // The table of contents becomes an empty container field holding a content subfield and,
        // only when a PDF value exists, a URL subfield added after it.
        if (marcRecord.getToc().isPresent()) {
            final FieldType tocFieldType = fieldTypeLoader.getTopfieldTypeById(FieldType.TOC_FIELD_TYPE_ID);
            final Field<?, Field<?, ?>> tocField = tocFieldType.createEmptyField(detail, UUID.randomUUID());
            detail.add(tocField);

            final FieldType tocContentFieldType = tocFieldType.getSubfieldTypeFor(FieldType.TOC_VALUE_FIELD_TYPE_ID);
            final FieldValueCommand tocValueCommand = new StringValueCommand(marcRecord.getToc().get().getValue());
            Field<?, ?> tocContentField = tocContentFieldType.createField(tocField, UUID.randomUUID(), tocValueCommand);
            tocField.add(tocContentField);

            if (marcRecord.getToc().get().getPdf() != null) {
                final FieldType tocUrlFieldType = tocFieldType.getSubfieldTypeFor(FieldType.TOC_URL_FIELD_TYPE_ID);
                final FieldValueCommand tocUrlCommand = new StringValueCommand(marcRecord.getToc().get().getPdf());
                Field<?, ?> tocUrlField = tocUrlFieldType.createField(tocField, UUID.randomUUID(), tocUrlCommand);
                tocField.add(tocUrlField);
            }
        }

        for (ControlfieldAppserverMarcResponse marcControlfield : marcRecord.getControlfields()) {
            FieldType controlfieldType = fieldTypeLoader.getTopfieldTypeById(FieldTypeId.field(recordTypeId, marcControlfield.getNumber()));
            // Control fields carry a single string value, so no indicators or subfields are built.
            if (isAllowed(controlfieldType)) {
                FieldValueCommand controlfieldCommand = new StringValueCommand(marcControlfield.getValue());
                detail.add(controlfieldType.createField(detail, UUID.randomUUID(), controlfieldCommand));
            }
        }

        for (DatafieldAppserverMarcResponse marcDatafield : marcRecord.getDatafields()) {
            FieldType datafieldType = fieldTypeLoader.getTopfieldTypeById(FieldTypeId.field(recordTypeId, marcDatafield.getNumber()));
            // A type mismatch is only logged; the field is still built with whatever type the
            // definition returned.
            if (!(datafieldType instanceof DatafieldType))
                log.warn("Field {} in given XML is datafield but in FDEF is {}", marcDatafield.getNumber(), datafieldType.getClass());

            if (isAllowed(datafieldType)) {
                Field<?, Field<?, ?>> datafield = datafieldType.createEmptyField(detail, UUID.randomUUID());
                // The field is attached to the detail before its indicators and subfields are
                // filled in.
                detail.add(datafield);

                final IndicatorTypeLoader indicatorTypeLoader = recordIsAuthority ? authorityIndicatorTypeLoader : documentIndicatorTypeLoader;
                // A space means a blank indicator and goes straight to the empty one; any other
                // character is looked up among the indicator values defined for this field, and an
                // undefined value also falls back to empty. For example ind1 '1' with a defined
                // value yields that indicator, while '9' with none yields Indicator.getEmpty(1,
                // side).
                final Indicator indicator1 = Optional.of(marcDatafield.getInd1())
                        .filter(ind1 -> ind1 != ' ')
                        .flatMap(ind1 -> indicatorTypeLoader.getInd1Type(datafieldType.getMarcId()).getByValue(ind1))
                        .orElseGet(() -> Indicator.getEmpty(1, recordIsAuthority));
                final Indicator indicator2 = Optional.of(marcDatafield.getInd2())
                        .filter(ind2 -> ind2 != ' ')
                        .flatMap(ind2 -> indicatorTypeLoader.getInd2Type(datafieldType.getMarcId()).getByValue(ind2))
                        .orElseGet(() -> Indicator.getEmpty(2, recordIsAuthority));
                datafield.setInd1(indicator1);
                datafield.setInd2(indicator2);

                // vložit podpole (komplexní sdružená do skupin)
                final List<AppserverMarcSubfieldGroup> subfieldGroups = groupComplexSubfields(datafieldType, marcDatafield);
                for (AppserverMarcSubfieldGroup subfieldGroup : subfieldGroups) {
                    final Field<?, ?> subfield;
                    // A complex group becomes one field holding labels for all its subfields; a
                    // plain group holds exactly one subfield.
                    if (subfieldGroup.isComplex()) {
                        subfield = mapCompositeSubfield(subfieldGroup, datafieldType, datafield);

                    } else {
                        subfield = mapSubfield(subfieldGroup.getSingleSubfield(), datafieldType, datafield);
                    }

                    // The subfield is built before the transfer check, so a mapping error is
                    // raised even for a subfield that import mode would then discard.
                    if (isAllowed(subfield.getType())) {
                        datafield.add(subfield);
                    }
                }
            }
        }

        return detail;
    }

    /**
     * Pokud je v položce více odkazů do jednoho stejného záznamu (strany), chci je vložit jako jeden ansámbl (budou vedle sebe jako jeden blok).
     */
    private List<AppserverMarcSubfieldGroup> groupComplexSubfields(FieldType parentDatafieldType, DatafieldAppserverMarcResponse marcDatafield) {
        // Subfields keep their input order, except that every composite subfield of the field
        // joins the single complex group created at the position of the first one. For example
        // subfields a (composite), b (plain), c (composite) give two groups: complex {a, c}
        // followed by plain {b}.
        List<AppserverMarcSubfieldGroup> subfieldGroups = new ArrayList<>();

        for (SubfieldAppserverMarcResponse marcSubfield : marcDatafield.getSubfields()) {
            // The subfield type is resolved from the parent field's MARC id plus the subfield
            // code, and only its composite flag decides the grouping.
            FieldType subfieldTypeForCode = parentDatafieldType
                    .getSubfieldTypeFor(parentDatafieldType.getMarcId().toSubfield(marcSubfield.code()));

            // komplexní pole se sdružují
            if (subfieldTypeForCode.isComposite()) {
                // TODO: vytvářet více skupin, pokud se objeví více komplexních skupin; skládat je až podle recordId/recordHandle
                Optional<AppserverMarcSubfieldGroup> existingGroup = subfieldGroups.stream()
                        .filter(AppserverMarcSubfieldGroup::isComplex)
                        .findFirst();

                if (existingGroup.isPresent()) {
                    existingGroup.get().add(marcSubfield);

                } else {
                    subfieldGroups.add(AppserverMarcSubfieldGroup.complex(marcSubfield));
                }

                // ostatní se každý pro sebe do seznamu dávají (a nezobrazují se na jedno flow)
            } else {
                subfieldGroups.add(AppserverMarcSubfieldGroup.notComplex(marcSubfield));
            }
        }

        return subfieldGroups;
    }

    /** Vložit podpole, které nemá odlišený doménový typ (hodnoty z číselníku). */
    private Field<?, ?> mapSubfield(SubfieldAppserverMarcResponse marcSubfield, FieldType parentDatafieldType, FieldContainer<Field<?, ?>> parentDatafield) {
        // Lookup, value conversion and field creation failures are all wrapped in a
        // DataAccessException naming the subfield and its parent.
        try {
            final FieldType subfieldType = parentDatafieldType.getSubfieldTypeFor(parentDatafieldType.getMarcId().toSubfield(marcSubfield.code()));

            final FieldValueCommand command = getCommandForMarcSubfield(marcSubfield, subfieldType);

            return subfieldType.createField(parentDatafield, UUID.randomUUID(), command);

        } catch (Exception e) {
            throw new DataAccessException(String.format("Exception while mapping subfield %s of parent %s", marcSubfield, parentDatafield), marcSubfield.toString(), e);
        }
    }

    /** Vložit podpole, které mají z toho či onoho důvodu odlišený doménový typ (hodnoty z číselníku). */
    private Field<?, ?> mapCompositeSubfield(AppserverMarcSubfieldGroup subfieldGroup, FieldType parentDatafieldType, FieldContainer<Field<?, ?>> parentDatafield) {
        try {
            // A group always starts from one subfield, so the first element exists; its code alone
            // decides the type of the resulting field.
            SubfieldAppserverMarcResponse firstMarcSubfield = subfieldGroup.getSubfields().get(0);
            // Each subfield in the group becomes a label with its own subfield type id and raw
            // value, so the field keeps every label of the linked record.
            final List<FieldLabel> fieldLabels = ListUtil.convert(subfieldGroup.getSubfields(), item -> {
                SubfieldTypeId subfieldTypeId = parentDatafieldType.getMarcId().toSubfield(item.code());
                return new FieldLabel(subfieldTypeId, item.value());
            });
            final FieldType subfieldType = parentDatafieldType.getSubfieldTypeFor(parentDatafieldType.getMarcId().toSubfield(firstMarcSubfield.code()));

            FieldValueCommand command = getCommandForCompositeType(subfieldGroup, fieldLabels);

            return subfieldType.createField(parentDatafield, UUID.randomUUID(), command);

        } catch (Exception e) {
            throw new DataAccessException(String.format("Exception while mapping coplex subfield group of parent %s", parentDatafield), subfieldGroup.toString(), e);
        }
    }

    @NonNull
    private FieldValueCommand getCommandForMarcSubfield(SubfieldAppserverMarcResponse marcSubfield, FieldType subfieldType) {
        // A linked record takes precedence over the datatype: the subfield becomes a record link
        // labelled with its text value, and the date check is skipped.
        if (marcSubfield.recordId() != null) {
            return new SinglelabeledPredefinedRecordValueCommand(marcSubfield.recordId(), marcSubfield.recordKindedId(), marcSubfield.recordFondId(), marcSubfield.value());

        } else if (subfieldType.getDatatypeOrThrow().equals(CoreConstants.Datatype.DATE)) {
            try {
                // A null parse result is turned into an exception so that it takes the same logged
                // fallback as a malformed date.
                final Date date = Objects.requireNonNull(marcXmlSubfieldDateToDateConverter.convert(marcSubfield.value()));
                return new DateValueCommand(date);

            } catch (Exception e) {
                // The failure is not rethrown; control falls through and the raw text is kept as a
                // string value.
                log.warn("Incorrect date format in subfield value (subfield {}, value {})", marcSubfield, marcSubfield.value(), e);
            }
        }

        // v defaultu a jako podpůrný člen se chovám jako k textovému datatypu
        return new StringValueCommand(marcSubfield.value());
    }

    @NonNull
    private FieldValueCommand getCommandForCompositeType(AppserverMarcSubfieldGroup subfieldGroup, List<FieldLabel> fieldLabels) {
        // With a record id the labels are attached to that linked record; without one they are
        // kept as labels of a missing record.
        if (subfieldGroup.getRecordId() != null) {
            return new MultilabeledPredefinedRecordValueCommand(subfieldGroup.getRecordId(), subfieldGroup.getRecordKindedId(), subfieldGroup.getRecordFondId(), fieldLabels);

        } else {
            return new MultilabeledPredefinedMissingRecordValueCommand(fieldLabels);
        }
    }

    private static SAXBuilder createSaxBuilder() {
        // The parser is set not to resolve external general or parameter entities and not to load
        // an external DTD, so parsing uses only the given string.
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    private boolean isAllowed(FieldType type) {
        // Outside import mode every type passes; in import mode only ADD, REWRITE and
        // REWRITE_WHEN_CREATING pass.
        return !importMode || EnumSet.of(TransferType.ADD, TransferType.REWRITE, TransferType.REWRITE_WHEN_CREATING).contains(type.getTransferType());
    }
}
