/*
 * Describes a field type: its identity, name and code, its subfield types, its value datatype and
 * format, and how the field is generated, stored, looked up and computed. Most getters are marked
 * JsonIgnore, so Jackson leaves them out of serialized output. The unmarked ones, among them
 * repeatability, autonomy, export setting and transfer type, do appear there. The static helper
 * derives a refholder field type id from the lookups.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.format.ValueFormat;
import cz.sollania.portaro.record.detail.link.LinkFieldTargetSearchMode;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.source.FieldSource;
import cz.sollania.portaro.record.detail.value.FieldValueConverter;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.FieldForceSearchSubject;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

/**
 * Typ pole.
 */
public interface FieldType<V extends ScalarFieldValue<V, ?>>
        extends Identified<String>,
        NamedLabeledIdentified<String>,
        WithCode,
        FieldTypeListable<FieldType<?>>
{

    /**
     * Vrací typ pole refholderu, pokud má typ pole právě jeden lookup, který je vázaný přes pole refholderu.
     */
    static Optional<FieldTypeId> getComplexRefholderOf(FieldType<?> fieldType) {
        // Zero lookups and more than one both give empty, which also guarantees the next step
        // finds an element.
        if (fieldType.getLookups().size() != 1) {
            return Optional.empty();
        }

        // Cannot throw here, because the set was just checked to hold exactly one element.
        var lookupDefinition = fieldType.getLookups().stream().findFirst().orElseThrow();
        // Any other search mode gives empty, even when there is a single lookup.
        if (lookupDefinition.linkFieldSpec().linkFieldSearchMode() != LinkFieldTargetSearchMode.REFHOLDER_FIELD_LINK) {
            return Optional.empty();
        }

        // The returned id comes from the lookup's link field spec, not from this type.
        return Optional.of(lookupDefinition.linkFieldSpec().existingFieldTypeId());
    }

    //konkrétní id pole
    @JsonIgnore
    @NonNull
    FieldTypeId getFieldTypeId();

    /**
     * Not marked JsonIgnore, so it is part of the serialized field type, as is the next getter.
     */
    boolean isRepeatable();

    boolean isAutonomous();

    /**
     * Datový typ hodnoty.
     */
    @JsonIgnore
    @NonNull Optional<ScalarDatatype> getValueDatatype();

    @JsonIgnore
    @NonNull Optional<ValueFormat> getValueFormat();

    @JsonIgnore Optional<Fond> getRefRootFond();

    /**
     * Returns the datatype directly instead of as an Optional, unlike getValueDatatype.
     */
    @JsonIgnore ScalarDatatype getValueDatatypeOrThrow();

    /**
     * Also serialized, since it carries no JsonIgnore.
     */
    FieldExportSetting getExportSetting();

    /**
     * Typ přenosu.
     */
    TransferType getTransferType();

    //pole je refholderem
    @JsonIgnore
    boolean isRefholder();

    //pole je skupinou polí
    @JsonIgnore
    boolean isGroup();

    //pole má autonomní podpole
    @JsonIgnore
    boolean hasAutonomousSubfieldTypes();

    FieldType<?> addSubfieldType(@NonNull FieldType<?> subfieldType);

    /**
     * Overrides the FieldTypeListable lookup and is declared never to return null.
     */
    @NonNull
    @Override
    FieldType<?> getSubfieldTypeFor(@NonNull String id);

    @JsonIgnore
    FieldValueConverter getValueConverter();

    //zdroj pole
    @JsonIgnore
    @NonNull
    FieldSource getFieldSource();

    /**
     * Způsob generování pole.
     */
    @JsonIgnore
    @NonNull
    FdefGeneration getGeneration();

    /**
     * Nastavuje způsob ukládání a nahrávaní záznamu/hodnoty pole z databaze.
     */
    @JsonIgnore
    @NonNull
    FieldStorageBehaviour getFieldStorageBehaviour();

    @JsonIgnore
    @NonNull
    List<FieldForceSearchSubject> getFieldForceSearchSubjects();

    /**
     * The set that getComplexRefholderOf inspects: its size and the search mode of its only
     * element decide the refholder result.
     */
    @JsonIgnore
    @NonNull Set<LookupDefinition> getLookups();

    @JsonIgnore
    @NonNull Optional<Formula<?>> getFormula();

    @JsonIgnore
    @NonNull Optional<Codebook<? extends LabeledIdentified<?>, ?>> getCodebook();

    //vazba
    @JsonIgnore
    @NullableNotBlank String binding();
}
