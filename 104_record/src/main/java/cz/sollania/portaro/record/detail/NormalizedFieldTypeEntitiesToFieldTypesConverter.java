/*
 * Builds a tree of top-level field types with their subfield types from a flat list of
 * definitions, where level-2 ids mark top-level fields. Each top-level definition takes the
 * subfield definitions whose parent id equals its own. With none it becomes a control field;
 * otherwise it becomes a data field whose two indicator types come from the indicator loader. Each
 * subfield's value converter is made by the factory only after its type object exists, and mapping
 * failures are rethrown carrying the offending type id.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.data.ShowableAuthorityFieldNumberByFondLoader;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

/**
 * Converter seznamu {@link NormalizedFieldTypeDto} na seznam {@link FieldType}.<br>
 *
 * Konverze probíhá na celém seznamu dohromady, aby se podle vztahů mezi poli a podpoli mohly vytvořit vztahy
 * mezi jednotlivými {@link FieldType}. Podpole typu {@link FieldGroupAuthorityType#COMPLEX} se sdruží do
 * jednoho kompozitního podpole, ostatní podpole se přidají přímo do pole.
 */
@RequiredArgsConstructor
public class NormalizedFieldTypeEntitiesToFieldTypesConverter
    implements Converter<List<? extends NormalizedFieldTypeDto>, List<FieldType>> {

    /**
     * Source of the two indicator types for each data field; control fields do not use it.
     */
    @NonNull
    private final IndicatorTypeLoader indicatorTypeLoader;

    /**
     * Gives, per fond, the authority field number that is combined with the related subfield code
     * to form the target shown-subfield id of authority-linked subfields.
     */
    @NonNull
    private final ShowableAuthorityFieldNumberByFondLoader showableAuthorityFieldNumberByFondLoader;

    /**
     * Builds the final value converters for simple and composite subfields from the completed type
     * objects.
     */
    @NonNull
    private final FieldValueConverterFactory fieldValueConverterFactory;


    /**
     * Duplicate subfield definitions collapse into one, since the DTO's equality uses only typeId,
     * and the set does not keep input order. Top-level definitions are not deduplicated.
     */
    @Override
    public List<FieldType> convert(List<? extends NormalizedFieldTypeDto> dtos) {
        // rozdělit na pole a podpole

        Set<NormalizedFieldTypeDto> subfieldDtos = dtos.stream()
                .filter(dto -> !dto.isTopfield())
                .collect(Collectors.toUnmodifiableSet());

        // The result is sorted by field code whatever the input order; an input with no level-2
        // definitions yields an empty list.
        return dtos.stream()
                .filter(NormalizedFieldTypeDto::isTopfield)
                .map(topfieldTypeDto -> createTopfieldType(topfieldTypeDto, subfieldDtos))
                .sorted(Comparator.comparing(WithCode::getCode))
                .toList();
    }

    private FieldType createTopfieldType(@NonNull NormalizedFieldTypeDto topfieldTypeDto, @NonNull Collection<NormalizedFieldTypeDto> allSubfieldTypeDtos) {
        // The cast relies on every level-2 definition carrying a TopfieldTypeId; any other id
        // class fails here with ClassCastException.
        TopfieldTypeId fieldTypeId = (TopfieldTypeId) topfieldTypeDto.typeId();

        // podpole tohoto pole; bez podpolí jde o kontrolní pole
        List<NormalizedFieldTypeDto> thisFieldSubfieldTypeDtos = ListUtil.filter(allSubfieldTypeDtos, subfieldDto ->
                subfieldDto.typeId().getParent().equals(fieldTypeId));

        // Subfield definitions whose parent has no level-2 definition in the input are never
        // attached to any field.
        if (thisFieldSubfieldTypeDtos.isEmpty()) {
            return createControlfieldType(fieldTypeId, topfieldTypeDto);
        }

        FieldType datafieldType = createDatafieldType(fieldTypeId, topfieldTypeDto);
        // udělat kompozitní podpole, podpole
        List<NormalizedFieldTypeDto> complexSubfieldTypeDtos = ListUtil.filter(thisFieldSubfieldTypeDtos,
                dto -> dto.authorityType() == FieldGroupAuthorityType.COMPLEX);

        //------------------ Kompozitní podpole
        if (!complexSubfieldTypeDtos.isEmpty()) {
            // Example: subfields a and b marked COMPLEX and c not complex give a data field whose
            // first added subfield is a composite coded main holding a and b, followed by c.
            CompositeSubfieldType compositeSubfieldType =
                createCompositeSubfieldType(datafieldType.getMarcId(), complexSubfieldTypeDtos);
            datafieldType.addSubfieldType(compositeSubfieldType);
        }

        //------------------ Jednoduchá podpole
        List<NormalizedFieldTypeDto> notComplexSubfieldTypeDtos =
            ListUtil.filter(thisFieldSubfieldTypeDtos, dto -> dto.authorityType() != FieldGroupAuthorityType.COMPLEX);
        notComplexSubfieldTypeDtos.stream()
            .map(dto -> createSimpleSubfieldType(dto, null))
            .forEach(datafieldType::addSubfieldType);

        return datafieldType;
    }

    private DatafieldType createDatafieldType(
            FieldTypeId fieldTypeId,
            NormalizedFieldTypeDto fieldDto) {
        try {
            // Both indicator loads sit inside the try, so a loader failure is reported as a
            // mapping error for this field id.
            IndicatorType ind1Type = indicatorTypeLoader.getInd1Type(fieldTypeId);
            IndicatorType ind2Type = indicatorTypeLoader.getInd2Type(fieldTypeId);

            return new DatafieldTypeImpl(
                    fieldTypeId,
                    fieldDto.nativeName(),
                    fieldDto.repeatable(),
                    fieldDto.transferType(),
                    ind1Type,
                    ind2Type,
                    fieldDto.fieldExportSetting(),
                    FieldValueConverterFactory.createDefaultForDatafield());
        } catch (Exception e) {
            throw new DataAccessException(
                    String.format("Cannot map database field type to internal datafield type (%s). " +
                            "Please check FDEF(AUT)", fieldDto.typeId()), fieldDto.typeId().toString(), e);
        }
    }

    private FieldType createControlfieldType(
            TopfieldTypeId fieldTypeId,
            NormalizedFieldTypeDto fieldDto) {
        try {
            // Control fields carry the definition's datatype, which the data field constructor
            // does not receive.
            return new AbstractFieldType(
                    "CONTROLFIELD",
                    fieldTypeId,
                    fieldDto.nativeName(),
                    fieldDto.repeatable(),
                    fieldDto.transferType(),
                    fieldDto.datatype(),
                    fieldDto.fieldExportSetting(),
                    FieldValueConverterFactory.createDefaultForControlfield());
        } catch (Exception e) {
            throw new DataAccessException(
                    String.format("Cannot map database field type to internal datafield type (%s). " +
                            "Please check FDEF(AUT)", fieldDto.typeId()), fieldDto.typeId().toString(), e);
        }
    }

    private FieldType createSimpleSubfieldType(
            @NonNull NormalizedFieldTypeDto dto,
            @Nullable CompositeSubfieldType compositeSubfieldType) {
        try {
            // Stays null unless the definition is an authority kind other than NOT_AUTHORITY and
            // names a related fond. In that case the fond's shown field number and the related
            // subfield code form the target id.
            SubfieldTypeId targetAuthShowedTypeId = null;

            if (dto.authorityType() != FieldGroupAuthorityType.NOT_AUTHORITY && dto.relatedAuthorityFondId() != null) {
                String showableAuthorityFieldNumber =
                    showableAuthorityFieldNumberByFondLoader.getByFond(dto.relatedAuthorityFondId());

                targetAuthShowedTypeId = FieldTypeId.autSubfield(showableAuthorityFieldNumber, dto.relatedAuthoritySubfieldCode());
            }


            SubfieldTypeImpl fieldType = new SubfieldTypeImpl(
                    dto.typeId(),
                    dto.nativeName(),
                    dto.repeatable(),
                    dto.transferType(),
                    dto.datatype(),
                    dto.subfieldExportSetting(),
                    compositeSubfieldType,
                    targetAuthShowedTypeId,
                    FieldValueConverterFactory.createDefaultForSimpleSubfield());

            // The factory converter needs the finished type, so the type is built with a default
            // converter first and then given the real one.
            fieldType.setFieldValueConverter(
                fieldValueConverterFactory.createForSimpleSubfield(fieldType));

            return fieldType;
        } catch (Exception e) {
            throw new DataAccessException(
                    "Cannot map database field type to internal subfield type (%s). Please check FDEF(AUT): %s".formatted(dto.typeId(), e.getMessage()),
                    dto.typeId().toString(), e);
        }
    }

    private CompositeSubfieldType createCompositeSubfieldType(
        FieldTypeId parentFieldTypeId,
        @NonNull List<NormalizedFieldTypeDto> subfieldTypeDtos
    ) {
        // Every composite gets the fixed code main under its parent field, so one data field holds
        // at most one composite.
        SubfieldTypeId compositeFieldTypeId = FieldTypeId.subfield(parentFieldTypeId, "main");
        try {
            CompositeSubfieldType compositeSubfieldType = new CompositeSubfieldType(
                compositeFieldTypeId,
                FieldValueConverterFactory.createDefaultForCompositeSubfield());

            // Members are created with the composite as their parent before the composite's
            // converter is made, so the factory sees all of them.
            subfieldTypeDtos.forEach(dto ->
                compositeSubfieldType.addSubfieldType(createSimpleSubfieldType(dto, compositeSubfieldType)));

            compositeSubfieldType.setFieldValueConverter(
                fieldValueConverterFactory.createForCompositeSubfield(compositeSubfieldType));

            return compositeSubfieldType;
        } catch (Exception e) {
            // This also rewraps any DataAccessException thrown while creating a member subfield.
            throw new ConversionException("Cannot create composite field type %s: %s".formatted(
                compositeFieldTypeId, e.getMessage()), e);
        }
    }

}
