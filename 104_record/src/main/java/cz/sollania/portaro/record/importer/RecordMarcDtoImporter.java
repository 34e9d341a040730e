/*
 * Imports one MARC record DTO as a new record in the given fond. It opens a record editation and
 * appends the leader, then every controlfield, then every datafield as top-level fields in input
 * order. It fills in each datafield's indicators and subfields, then publishes the record and
 * returns its id. Composite subfields of a datafield are merged into one multi-labelled subfield,
 * and other subfields become one subfield each. Whether the record is an authority picks the field
 * type root, the leader type and the indicator loader.
 */
package cz.sollania.portaro.record.importer;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.StringToDateConverter;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.marcxml.model.ControlfieldMarcDto;
import cz.sollania.portaro.marcxml.model.DatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.marcxml.model.SubfieldMarcDto;
import cz.sollania.portaro.record.detail.EditedField;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.detail.IndicatorTypeLoader;
import cz.sollania.portaro.record.detail.SubfieldTypeId;
import cz.sollania.portaro.record.detail.TopfieldTypeId;
import cz.sollania.portaro.record.detail.value.DateValueCommand;
import cz.sollania.portaro.record.detail.value.FieldLabel;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.MultilabeledPredefinedMissingRecordValueCommand;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;
import cz.sollania.portaro.record.edit.RecordAutoSavingPolicy;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
@Slf4j
public class RecordMarcDtoImporter implements RecordImporter<RecordMarcDto> {

    @NonNull RecordEditationFactory recordEditationFactory;
    /**
     * Indicator definitions for authority records; documentIndicatorTypeLoader serves all other
     * records, and each call picks between them by isAuthority.
     */
    @NonNull IndicatorTypeLoader authorityIndicatorTypeLoader;
    @NonNull IndicatorTypeLoader documentIndicatorTypeLoader;
    /**
     * This field is initialized where it is declared, so Lombok's required-args constructor leaves
     * it out and takes only the three fields above. It parses subfield text in
     * MarcConstants.MARCXML_DATE_FORMAT.
     */
    @NonNull Converter<String, Date> marcXmlSubfieldDateToDateConverter = new StringToDateConverter(MarcConstants.MARCXML_DATE_FORMAT);

    @Override
    public Identified<UUID> importRecord(RecordMarcDto importType, Fond fond, Department currentDepartment, UserAuthentication currentAuth) {

        // The editation is built for a new record in the given fond, acting as the active user of
        // currentAuth in currentDepartment, with MANUAL_ONLY revision saving.
        RecordEditation recordEditation = recordEditationFactory.on(currentDepartment)
                .by(currentAuth.getActiveUser())
                .ofNew(fond)
                .withRevisionSaving(RecordAutoSavingPolicy.MANUAL_ONLY)
                .build();

        // Every MARC tag below is resolved against this root, which depends on whether the new
        // record is an authority.
        FieldTypeId fieldTypeId = FieldTypeId.record(recordEditation.isAuthority());
        TopfieldTypeId leaderFieldTypeId = recordEditation.isAuthority() ? FieldType.AUTHORITY_LEADER_FIELD_TYPE_ID : FieldType.DOCUMENT_LEADER_FIELD_TYPE_ID;

        // The leader is appended first as a plain string value, before any controlfield or
        // datafield.
        createAndSetValueForTopfield(recordEditation, leaderFieldTypeId, new StringValueCommand(importType.getLeader()));

        for (ControlfieldMarcDto controlfield : importType.getControlfields()) {
            // FieldHelper.fromNumber3Char turns each three-character tag into a field number under
            // the record root. New fields are appended to the end, so they keep the DTO order.
            TopfieldTypeId typeId = FieldTypeId.field(fieldTypeId, FieldHelper.fromNumber3Char(controlfield.getTag()));
            createAndSetValueForTopfield(recordEditation, typeId, new StringValueCommand(controlfield.getValue()));
        }

        for (DatafieldMarcDto datafield : importType.getDatafields()) {
            TopfieldTypeId typeId = FieldTypeId.field(fieldTypeId, FieldHelper.fromNumber3Char(datafield.getTag()));
            EditedField topfield = createTopfield(recordEditation, typeId);

            // Indicators are looked up by the topfield type id with the loader for the record
            // kind; blank or unmatched codes become the empty indicator.
            topfield.setInd1(getIndicator1FromCharacter(datafield.getInd1(), typeId, recordEditation.isAuthority()));
            topfield.setInd2(getIndicator2FromCharacter(datafield.getInd2(), typeId, recordEditation.isAuthority()));

            // Grouping is done before any subfield is created. Composite subfields scattered
            // through the datafield therefore end up in one subfield, placed where the first of
            // them appeared.
            List<MarcDtoSubfieldGroup> subfieldGroups = groupComplexSubfields(topfield.getType(), datafield);

            for (MarcDtoSubfieldGroup subfieldGroup : subfieldGroups) {
                if (subfieldGroup.isComplex()) {
                    createAndSetValueCompositeSubfield(subfieldGroup, topfield.getType(), topfield);
                } else {
                    createAndSetValueSubfield(subfieldGroup.getSingleSubfield(), topfield.getType(), topfield);
                }
            }
        }

        // The record is published only after all fields are set; its id is then wrapped in
        // BasicIdentified.
        recordEditation.publish();
        return new BasicIdentified(recordEditation.getRecord().getId());
    }

    /**
     * Creates one subfield from a single MARC subfield. The value is stored as text unless the
     * subfield type's datatype is DATE, in which case the text is parsed as a date. A date that
     * fails to parse is only logged, and the text value is kept. Any other exception from the type
     * lookup or field creation is rethrown as DataAccessException carrying the subfield's string
     * form.
     */
    private void createAndSetValueSubfield(SubfieldMarcDto marcSubfield, FieldType parentDatafieldType, EditedField parentDatafield) {
        try {
            FieldType subfieldType = parentDatafieldType.getSubfieldTypeFor(parentDatafieldType.getMarcId().toSubfield(marcSubfield.code()));
            FieldValueCommand valueCommand = new StringValueCommand(marcSubfield.value());

            if (subfieldType.getDatatypeOrThrow().equals(CoreConstants.Datatype.DATE)) {
                try {
                    valueCommand = new DateValueCommand(marcXmlSubfieldDateToDateConverter.convert(marcSubfield.value()));
                } catch (Exception e) {
                    log.warn("Incorrect date format in subfield value (subfield {}, value {})", marcSubfield, marcSubfield.value(), e);
                }
            }

            createAndSetValueForSubfield(parentDatafield, subfieldType.getMarcId(), valueCommand);
        } catch (Exception e) {
            throw new DataAccessException(String.format("Exception while mapping subfield %s of parent %s", marcSubfield, parentDatafield), marcSubfield.toString(), e);
        }
    }

    /**
     * Stores a whole composite group as one subfield. Each MARC subfield in the group becomes a
     * FieldLabel keyed by its own subfield type id, and the new subfield takes the type of the
     * group's first code. Example: the group b='x', d='y' gives the labels (b, x) and (d, y)
     * inside one subfield of type b.
     */
    private void createAndSetValueCompositeSubfield(MarcDtoSubfieldGroup subfieldGroup, FieldType parentDatafieldType, EditedField parentDatafield) {
        try {
            SubfieldMarcDto firstMarcSubfield = subfieldGroup.getSubfields().get(0);
            List<FieldLabel> fieldLabels = ListUtil.convert(subfieldGroup.getSubfields(), subfield -> {
                SubfieldMarcDto marcSubfieldResponse = (SubfieldMarcDto) subfield;
                SubfieldTypeId subfieldTypeId = parentDatafieldType.getMarcId().toSubfield(marcSubfieldResponse.code());
                return new FieldLabel(subfieldTypeId, marcSubfieldResponse.value());
            });
            FieldValueCommand valueCommand = new MultilabeledPredefinedMissingRecordValueCommand(fieldLabels);
            FieldType subfieldType = parentDatafieldType.getSubfieldTypeFor(parentDatafieldType.getMarcId().toSubfield(firstMarcSubfield.code()));
            createAndSetValueForSubfield(parentDatafield, subfieldType.getMarcId(), valueCommand);
        } catch (Exception e) {
            throw new DataAccessException(String.format("Exception while mapping complex subfield group of parent %s", parentDatafield), subfieldGroup.toString(), e);
        }
    }

    /**
     * Splits a datafield's subfields into groups in input order. Each non-composite subfield gets
     * its own group, while every composite subfield joins the first complex group, which is
     * created at the position of the first composite subfield. Example: a, b*, c, d* (starred ones
     * composite) gives [a], [b, d], [c].
     */
    private List<MarcDtoSubfieldGroup> groupComplexSubfields(FieldType parentDatafieldType, DatafieldMarcDto marcDatafield) {
        List<MarcDtoSubfieldGroup> subfieldGroups = new ArrayList<>();
        for (SubfieldMarcDto marcSubfield : marcDatafield.getSubfields()) {
            FieldType subfieldTypeForCode = parentDatafieldType.getSubfieldTypeFor(parentDatafieldType.getMarcId().toSubfield(marcSubfield.code()));
            if (subfieldTypeForCode.isComposite()) {
                Optional<MarcDtoSubfieldGroup> existingGroup = subfieldGroups.stream().filter(MarcDtoSubfieldGroup::isComplex).findFirst();
                if (existingGroup.isPresent()) {
                    existingGroup.get().add(marcSubfield);
                } else {
                    subfieldGroups.add(MarcDtoSubfieldGroup.complex(marcSubfield));
                }
            } else {
                subfieldGroups.add(MarcDtoSubfieldGroup.notComplex(marcSubfield));
            }
        }
        return subfieldGroups;
    }

    private EditedField createTopfield(RecordEditation recordEditation, TopfieldTypeId typeId) {
        return recordEditation.createField(EmptyFieldCreation.toEnd(typeId));
    }

    private void createAndSetValueForTopfield(RecordEditation recordEditation, TopfieldTypeId typeId, FieldValueCommand value) {
        createTopfield(recordEditation, typeId).setEditedValue(value);
    }

    private void createAndSetValueForSubfield(EditedField topField, FieldTypeId subfieldId, FieldValueCommand value) {
        EditedField field = topField.createField(EmptyFieldCreation.toEnd(subfieldId));
        field.setEditedValue(value);
    }

    /**
     * Returns the first indicator matching the code. Falls back to the empty indicator for
     * position 1 when the code is a space or '#', or when the loader has no value for it. A null
     * code makes Optional.of throw NullPointerException.
     */
    private Indicator getIndicator1FromCharacter(Character indicatorCode, FieldTypeId fieldTypeId, boolean isAuthority) {
        IndicatorTypeLoader loader = isAuthority
                ? authorityIndicatorTypeLoader
                : documentIndicatorTypeLoader;

        return Optional.of(indicatorCode)
                .filter(this::emptyIndicator)
                .flatMap(ind -> loader.getInd1Type(fieldTypeId).getByValue(ind))
                .orElseGet(() -> Indicator.getEmpty(1, isAuthority));
    }

    /**
     * Same lookup as for the first indicator, but using the ind2 type and position 2 for the empty
     * fallback.
     */
    private Indicator getIndicator2FromCharacter(Character indicatorCode, FieldTypeId fieldTypeId, boolean isAuthority) {
        IndicatorTypeLoader loader = isAuthority
                ? authorityIndicatorTypeLoader
                : documentIndicatorTypeLoader;
        return Optional.of(indicatorCode)
                .filter(this::emptyIndicator)
                .flatMap(ind -> loader.getInd2Type(fieldTypeId).getByValue(ind))
                .orElseGet(() -> Indicator.getEmpty(2, isAuthority));
    }

    /**
     * Returns true when the indicator carries a value (is neither a space nor '#').
     */
    private boolean emptyIndicator(Character indicatorCode) {
        return indicatorCode != ' ' && indicatorCode != '#';
    }
}
