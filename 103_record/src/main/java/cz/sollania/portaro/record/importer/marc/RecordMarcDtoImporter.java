/*
 * Copies a MARC record DTO into a record through a RecordEditation, either as a new record that is
 * then published or over an existing record whose fields are cleared first. The leader, control
 * fields and data fields become top-level fields appended in DTO order. Indicators and subfields
 * become child fields of their data field. Subfield text is turned into a typed value command
 * chosen by the subfield type's datatype, with plain text as the fallback. Subfields whose type is
 * a refholder are gathered into one group per data field and stored as a single linked-record
 * value carrying labels.
 */
package cz.sollania.portaro.record.importer.marc;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.bool.StringToBooleanConverter;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.StringToLocalDateConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.marcxml.model.ControlfieldMarcDto;
import cz.sollania.portaro.marcxml.model.DatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.marcxml.model.StrictVerbisSubfieldMarcDto;
import cz.sollania.portaro.marcxml.model.SubfieldMarcDto;
import cz.sollania.portaro.marcxml.model.VerbisSubfieldMarcDto;
import cz.sollania.portaro.number.StringToBigDecimalConverter;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.IndicatorType;
import cz.sollania.portaro.record.detail.value.BooleanValueCommand;
import cz.sollania.portaro.record.detail.value.DateRangeValueCommand;
import cz.sollania.portaro.record.detail.value.DateValueCommand;
import cz.sollania.portaro.record.detail.value.DatetimeRangeValueCommand;
import cz.sollania.portaro.record.detail.value.FieldLabel;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.InstantValueCommand;
import cz.sollania.portaro.record.detail.value.MultilabeledPredefinedMissingRecordValueCommand;
import cz.sollania.portaro.record.detail.value.MultilabeledPredefinedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.NumberValueCommand;
import cz.sollania.portaro.record.detail.value.SinglelabeledPredefinedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;
import cz.sollania.portaro.record.edit.FieldEditationCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.fond.Fond;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class RecordMarcDtoImporter implements RecordImporter<RecordMarcDto> {

    @NonNull RecordEditationFactory recordEditationFactory;
    @NonNull RecordFieldEditor recordFieldEditor;
    /**
     * Resolves the fond ids carried by linked subfields into Fond objects for RecordIdFondPair. A
     * failed lookup is not caught where it is called, so the calling method's DataAccessException
     * wraps it.
     */
    @NonNull ByIdLoadable<Fond, Integer> fondLoader;

    @NonNull StringToLocalDateConverter marcXmlSubfieldStringToLocalDateConverter = StringToLocalDateConverter.withoutIsoFallback(MarcConstants.MARCXML_LOCAL_DATE_FORMATTER);
    @NonNull Converter<@NonNull String, @NonNull Instant> marcXmlSubfieldStringToInstantConverter;
    @NonNull StringToDateRangeConverter marcXmlSubfieldStringToDateRangeConverter;
    @NonNull TimezonedStringToDatetimeRangeConverter marcXmlSubfieldTimezonedStringToDatetimeRangeConverter;
    @NonNull StringToBigDecimalConverter marcXmlSubfieldStringToNumberConverter = StringToBigDecimalConverter.INSTANCE;
    @NonNull Converter<@NonNull String, @NonNull Boolean> booleanConverter = StringToBooleanConverter.notAllowingNullSource();

    @Override
    public Identified<UUID> importRecord(RecordMarcDto recordData, Fond fond, Department ctx, UserAuthentication currentAuth) {
        RecordEditation recordEditation = recordEditationFactory.on(ctx).ofNew(fond).build(currentAuth);
        importFieldsToRecord(recordData, recordEditation, ctx, currentAuth);
        recordEditation.publish(ctx, currentAuth);
        return new BasicIdentified<>(recordEditation.getRecord().getId());
    }

    @Override
    public Identified<UUID> updateRecord(RecordMarcDto recordData, cz.sollania.portaro.record.Record record, Department ctx, UserAuthentication currentAuth) {
        RecordEditation recordEditation = recordEditationFactory.on(ctx).ofExisting(record).build(currentAuth);
        recordEditation.clear();
        importFieldsToRecord(recordData, recordEditation, ctx, currentAuth);
        recordEditation.saveIfModified(ctx, currentAuth);
        return new BasicIdentified<>(recordEditation.getRecord().getId());
    }

    private void importFieldsToRecord(RecordMarcDto record, RecordEditation recordEditation, Department ctx, UserAuthentication currentAuth) {
        // Authority and document records keep the leader under different field type ids. The
        // leader is written before anything else, so it becomes the first field; a record without
        // one (as the MARC export writes a record that has none) gets no leader field.
        FieldTypeId leaderFieldTypeId = recordEditation.isAuthority() ? FieldTypes.AUTHORITY_LEADER_FIELD_TYPE_ID : FieldTypes.DOCUMENT_LEADER_FIELD_TYPE_ID;
        if (record.leader() != null) {
            createAndSetValueForTopfield(recordEditation, leaderFieldTypeId, new StringValueCommand(record.leader(), ctx, currentAuth));
        }

        // Each control field becomes a top-level field holding its raw value as a string. The
        // three-character tag and the record's authority flag together give the field type id.
        for (ControlfieldMarcDto controlfield : record.controlfields()) {
            FieldTypeId typeId = FieldTypeId.recordField(recordEditation.isAuthority(), FieldHelper.fromNumber3Char(controlfield.tag()));
            createAndSetValueForTopfield(recordEditation, typeId, new StringValueCommand(controlfield.value(), ctx, currentAuth));
        }

        // The data field is created empty first, so that indicators and subfields can be added
        // beneath it as children in the order they are handled.
        for (DatafieldMarcDto datafield : record.datafields()) {
            FieldTypeId typeId = FieldTypeId.recordField(recordEditation.isAuthority(), FieldHelper.fromNumber3Char(datafield.tag()));
            Field<?> editedTopfield = createTopfield(recordEditation, typeId);
            // Indicators are stored as subfields with the codes "ind1" and "ind2" under the
            // field's own type id. An indicator found in EMPTY_INDICATORS produces no child at
            // all.
            if (!IndicatorType.EMPTY_INDICATORS.contains(datafield.ind1())) {
                createAndSetValueForSubfield(recordEditation, editedTopfield, editedTopfield.getType().getFieldTypeId().sub("ind1"), new StringValueCommand(IndicatorType.fromMarcXmlIndicatorValue(datafield.ind1()), ctx, currentAuth));
            }
            if (!IndicatorType.EMPTY_INDICATORS.contains(datafield.ind2())) {
                createAndSetValueForSubfield(recordEditation, editedTopfield, editedTopfield.getType().getFieldTypeId().sub("ind2"), new StringValueCommand(IndicatorType.fromMarcXmlIndicatorValue(datafield.ind2()), ctx, currentAuth));
            }
            // Plain subfields keep their DTO order. All refholder subfields are merged into one
            // group, which sits where the first of them appeared.
            List<MarcDtoSubfieldGroup> subfieldGroups = groupComplexSubfields(editedTopfield.getType(), datafield);
            for (MarcDtoSubfieldGroup subfieldGroup : subfieldGroups) {
                if (subfieldGroup.complex()) {
                    createAndSetValueCompositeSubfield(recordEditation, subfieldGroup, editedTopfield.getType(), editedTopfield, ctx);
                } else {
                    createAndSetValueSubfield(recordEditation, subfieldGroup.getSingleSubfield(), editedTopfield.getType(), editedTopfield, ctx, currentAuth);
                }
            }
        }
    }


    /**
     * A subfield without a value is skipped without any error. Conversion failures never reach the
     * catch here, because getCommandForMarcSubfield handles them itself. What arrives here comes
     * from the type lookup, the fond loading or the field edit, and it is rethrown as a
     * DataAccessException that stops the whole import.
     */
    private void createAndSetValueSubfield(RecordEditation recordEditation, SubfieldMarcDto marcSubfield, FieldType<?> parentDatafieldType, Field<?> parentDatafield, Department ctx, UserAuthentication currentAuth) {
        if (marcSubfield.value() == null) return;

        try {
            FieldType<?> subfieldType = parentDatafieldType.getSubfieldTypeFor(marcSubfield.code());
            FieldValueCommand valueCommand = getCommandForMarcSubfield(marcSubfield, subfieldType, ctx, currentAuth);
            createAndSetValueForSubfield(recordEditation, parentDatafield, subfieldType.getFieldTypeId(), valueCommand);
        } catch (Exception e) {
            throw new DataAccessException(String.format("Exception while mapping subfield %s of parent %s", marcSubfield, parentDatafield), marcSubfield.toString(), e);
        }
    }

    /**
     * A link to another record takes priority over the datatype. Only datatypes that convert
     * successfully get a typed command. Anything else, including an exception from
     * getValueDatatypeOrThrow, ends in the StringValueCommand at the bottom.
     */
    private FieldValueCommand getCommandForMarcSubfield(SubfieldMarcDto marcSubfield, FieldType<?> fieldType, Department ctx, UserAuthentication currentAuth) {
        String content = Objects.requireNonNull(marcSubfield.value());

        // The subfield text becomes the link's label, and the record id and origin id are each
        // paired with their loaded fond. These lookups sit outside the try below, so their
        // failures propagate instead of falling back to text.
        if (marcSubfield instanceof VerbisSubfieldMarcDto verbisSubfieldMarcDto && verbisSubfieldMarcDto.recordId() != null) {
            RecordIdFondPair recordLink = RecordIdFondPair.ofUnknownNativeName(verbisSubfieldMarcDto.recordId(), fondLoader.getById(verbisSubfieldMarcDto.existingFondId()));
            RecordIdFondPair origin = RecordIdFondPair.ofUnknownNativeName(verbisSubfieldMarcDto.originId(), fondLoader.getById(verbisSubfieldMarcDto.existingOriginFondId()));
            return new SinglelabeledPredefinedRecordValueCommand(recordLink, origin, content, ctx);
        }

        try {
            if (fieldType.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.DATE)) {
                LocalDate value = marcXmlSubfieldStringToLocalDateConverter.convert(content);
                return new DateValueCommand(value, ctx, currentAuth);
            } else if (fieldType.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.DATETIME)) {
                Instant value = marcXmlSubfieldStringToInstantConverter.convert(content);
                return new InstantValueCommand(value, ctx, currentAuth);
            } else if (fieldType.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.BOOLEAN)) {
                // A null result would otherwise reach BooleanValueCommand. Instead it throws here,
                // and the catch turns the value into plain text.
                Boolean value = Objects.requireNonNull(booleanConverter.convert(content));
                return new BooleanValueCommand(value, ctx, currentAuth);
            } else if (fieldType.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.NUMBER) || fieldType.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.NUMBER_DECIMAL_2) || fieldType.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.NUMBER_DECIMAL_4)) {
                BigDecimal value = marcXmlSubfieldStringToNumberConverter.convert(content);
                return new NumberValueCommand(value, ctx, currentAuth);
            } else if (fieldType.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.DATE_RANGE)) {
                DateRange value = marcXmlSubfieldStringToDateRangeConverter.convert(content);
                return new DateRangeValueCommand(value, ctx, currentAuth);
            } else if (fieldType.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.DATETIME_RANGE)) {
                DatetimeRange value = marcXmlSubfieldTimezonedStringToDatetimeRangeConverter.convert(content);
                return new DatetimeRangeValueCommand(value, ctx, currentAuth);
            } else if (fieldType.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.NUMBER_DECIMAL_6)) {
                // This exception is caught just below. A six-decimal number field therefore
                // receives its content as a string, and a warning is logged.
                throw new UnsupportedOperationException("Number with precision 6 is not supported");
            }
        } catch (Exception e) {
            // The warning records both the subfield and the raw content, and then control
            // continues to the string fallback.
            log.warn("Incorrect format of subfield value (subfield {}, value {})", marcSubfield, content, e);
        }

        // Reached for datatypes not listed above, for any failed conversion and for the
        // six-decimal case. The content is then kept verbatim.
        return new StringValueCommand(content, ctx, currentAuth);
    }

    /**
     * A whole group becomes a single child field. Its virtual type comes from the first subfield's
     * code, and each subfield in the group becomes one label on that field. Link ids and fonds are
     * read from the first subfield only.
     */
    private void createAndSetValueCompositeSubfield(RecordEditation recordEditation, MarcDtoSubfieldGroup subfieldGroup, FieldType<?> parentDatafieldType, Field<?> parentDatafield, Department ctx) {
        try {
            // The casts succeed because groupComplexSubfields builds every group from
            // toStrictVerbis results.
            StrictVerbisSubfieldMarcDto firstMarcSubfield = (StrictVerbisSubfieldMarcDto) subfieldGroup.subfields().getFirst();
            FieldType<?> virtualSubfieldType = parentDatafieldType.getSubfieldTypeFor(firstMarcSubfield.code());

            // Fails with IllegalStateException if the first code does not resolve to a refholder
            // type. The catch below then wraps that failure in a DataAccessException.
            Assert.state(virtualSubfieldType.isRefholder(), "We are in 'createAndSetValueCompositeSubfield' but parentDatafieldType %s did not return a virtual-group type for code %s".formatted(parentDatafieldType, firstMarcSubfield.code()));

            List<FieldLabel> fieldLabels = ListUtil.convert(subfieldGroup.subfields(), subfield -> {
                StrictVerbisSubfieldMarcDto marcSubfieldResponse = (StrictVerbisSubfieldMarcDto) subfield;
                // Label codes are resolved against the virtual subfield type, not the parent data
                // field type. A code unknown to the virtual type therefore fails here.
                FieldType<?> subfieldType = virtualSubfieldType.getSubfieldTypeFor(marcSubfieldResponse.code());
                return new FieldLabel(subfieldType.getFieldTypeId(), marcSubfieldResponse.value());
            });

            // With no record id the value is a labels-only command for a missing record. It is
            // replaced by a real link only when the first subfield carries a record id.
            FieldValueCommand valueCommand = new MultilabeledPredefinedMissingRecordValueCommand(fieldLabels, ctx);
            if (firstMarcSubfield.recordId() != null) {
                RecordIdFondPair recordLink = RecordIdFondPair.ofUnknownNativeName(firstMarcSubfield.recordId(), fondLoader.getById(firstMarcSubfield.existingFondId()));
                RecordIdFondPair origin = RecordIdFondPair.ofUnknownNativeName(firstMarcSubfield.originId(), fondLoader.getById(firstMarcSubfield.existingOriginFondId()));
                valueCommand = new MultilabeledPredefinedRecordValueCommand(recordLink, origin, fieldLabels, ctx);
            }
            createAndSetValueForSubfield(recordEditation, parentDatafield, virtualSubfieldType.getFieldTypeId(), valueCommand);
        } catch (Exception e) {
            throw new DataAccessException(String.format("Exception while mapping complex subfield group of parent %s", parentDatafield), subfieldGroup.toString(), e);
        }
    }

    /**
     * Subfields without a value are dropped before grouping, matching the null check in
     * createAndSetValueSubfield. For example, codes a (refholder), b (plain) and c (refholder)
     * give [complex{a, c}, plain{b}]. Codes b (plain) and a (refholder) give [plain{b},
     * complex{a}].
     */
    private List<MarcDtoSubfieldGroup> groupComplexSubfields(FieldType<?> parentDatafieldType, DatafieldMarcDto marcDatafield) {

        List<StrictVerbisSubfieldMarcDto> strictSubfields = marcDatafield.subfields()
                .stream()
                .filter(marcSubfield -> marcSubfield.value() != null)
                .map(SubfieldMarcDto::toStrictVerbis)
                .toList();

        List<MarcDtoSubfieldGroup> subfieldGroups = new ArrayList<>();

        for (StrictVerbisSubfieldMarcDto strictSubfield : strictSubfields) {
            FieldType<?> subfieldTypeForCode = parentDatafieldType.getSubfieldTypeFor(strictSubfield.code());

            if (subfieldTypeForCode.isRefholder()) {
                // This method only ever adds a complex group when none exists yet. findFirst
                // therefore finds the single group, whatever the subfield's code is.
                Optional<MarcDtoSubfieldGroup> existingGroup = subfieldGroups.stream().filter(MarcDtoSubfieldGroup::complex).findFirst();
                if (existingGroup.isPresent()) {
                    existingGroup.get().add(strictSubfield);
                } else {
                    subfieldGroups.add(MarcDtoSubfieldGroup.complex(strictSubfield));
                }
            } else {
                subfieldGroups.add(MarcDtoSubfieldGroup.notComplex(strictSubfield));
            }
        }
        return subfieldGroups;
    }

    /**
     * Every created field is appended with toEnd. This is what makes the record's field order
     * follow the DTO's order.
     */
    private Field<?> createTopfield(RecordEditation recordEditation, FieldTypeId typeId) {
        return recordEditation.createField(EmptyFieldCreation.toEnd(typeId));
    }

    /**
     * The field is created empty and then given its value through the field editor, addressed by
     * its new field id. notCreateMissingHierarchy is set because the field has already been
     * created in place.
     */
    private void createAndSetValueForTopfield(RecordEditation editation, FieldTypeId typeId, FieldValueCommand valueCommand) {
        Field<?> topfield = createTopfield(editation, typeId);

        FieldEditationCommand command = FieldEditationCommand
                .of(editation.getRecord(), topfield.getFieldId(), valueCommand)
                .notCreateMissingHierarchy();

        recordFieldEditor.editField(editation, command);
    }

    private void createAndSetValueForSubfield(RecordEditation editation, Field<?> topField, FieldTypeId subfieldTypeId, FieldValueCommand valueCommand) {

        // The subfield is appended as a child of topField rather than of the record. The editor is
        // then given a record-level command that targets the child's field id.
        Field<?> subfield = topField.createField(EmptyFieldCreation.toEnd(subfieldTypeId));

        FieldEditationCommand command = FieldEditationCommand
                .of(editation.getRecord(), subfield.getFieldId(), valueCommand)
                .notCreateMissingHierarchy();

        recordFieldEditor.editField(editation, command);
    }

}
