/*
 * Builds field type definitions on demand for codes that have no stored definition: datafields,
 * plain subfields and indicators. Each create call first reads the current disablement state from
 * its provider and throws IllegalStateException when simple field types are disabled, so the check
 * follows the state as it is at that moment. Every type built here gets createUnknownSubfieldType
 * as its child-type factory, so the children of an unknown type are built the same way at any
 * depth. Subfield codes listed in INDICATORS_FIELD_CODES go to the indicator variant instead of
 * becoming plain text subfields.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.FallbackingCodebook;
import cz.sollania.portaro.record.detail.source.FieldSource;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;
import cz.sollania.portaro.record.edit.TypeToUnknownEditableConverter;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.record.detail.FdefGeneration.INDICATORS;
import static cz.sollania.portaro.record.detail.FdefGeneration.PHYSICAL;
import static cz.sollania.portaro.record.detail.FieldTypes.EMPTY_FORMULA;
import static cz.sollania.portaro.record.detail.FieldTypes.INDICATORS_FIELD_CODES;
import static cz.sollania.portaro.record.detail.FieldTypes.NO_CODEBOOK;
import static cz.sollania.portaro.record.detail.FieldTypes.NO_DATATYPE;
import static cz.sollania.portaro.record.detail.FieldTypes.NO_FORMAT;
import static cz.sollania.portaro.record.detail.FieldTypes.NO_LINK_FOND;
import static cz.sollania.portaro.record.detail.FieldTypes.NO_PIC;
import static cz.sollania.portaro.record.detail.FieldTypes.TEXT_DATATYPE;
import static cz.sollania.portaro.record.detail.TransferType.OVERWRITE;

@RequiredArgsConstructor
public class UnknownFieldTypeFactory {

    /**
     * Display name of every unknown datafield; plain subfields get UNKNOWN_SUBFIELD_NAME and
     * indicators take their name from IndicatorType.
     */
    public static final String UNKNOWN_FIELD_NAME = "Unknown field";
    public static final String UNKNOWN_SUBFIELD_NAME = "Unknown subfield";

    @NonNull
    private final FieldStorageBehaviourResolver fieldStorageBehaviourResolver;
    /**
     * Read only when a datafield is created; unknown subfields and indicators always use
     * OVERWRITE.
     */
    @NonNull
    private final Provider<@NonNull TransferType> defaultTransferTypeProvider;
    /**
     * Queried again on every create call and also handed on to the editable-subfield converter.
     */
    @NonNull
    private final Provider<@NonNull UnknownFieldTypeDisablementState> unknownFieldTypeDisablementStateProvider;

    //<editor-fold desc="Specialized factory methods">

    /**
     * <p>Vytvoří konvertor typových podpolí daného fondu na neznámá editovatelná podpole, řízený stavem zákazu tvorby neznámých typů polí.</p>
     *
     * @param fond fond, který definuje typová podpole
     * @return konvertor typových podpolí na neznámá editovatelná podpole
     */
    public TypeToUnknownEditableConverter createUnknownEditableSubfieldTypesConverter(@NonNull Fond fond) {
        // The provider itself is passed rather than one state read now.
        return TypeToUnknownEditableConverter.create(fond, unknownFieldTypeDisablementStateProvider);
    }

    //</editor-fold>

    //<editor-fold desc="Factory methods">

    public SimpleFieldType<?> createUnknownDatafieldType(FieldTypeId fieldTypeId) {
        // Only the simple flag is checked, so a FONDED_FIELD_TYPE state still allows this
        // creation.
        if (unknownFieldTypeDisablementStateProvider.get().isSimpleFieldTypeDisabled()) {
            throw new IllegalStateException("Cannot create field type " + fieldTypeId + ", because is not defined (in field_type table) and unknown field type creation is forbidden");
        }
        // Storage behaviour is resolved for the PHYSICAL generation, and the transfer type comes
        // from the injected default provider.
        return new SimpleFieldType<>(
                fieldTypeId,
                UNKNOWN_FIELD_NAME,
                false,
                false,
                true,
                EMPTY_FORMULA,
                NO_CODEBOOK,
                FieldSource.common(),
                defaultTransferTypeProvider.get(),
                NO_DATATYPE,
                NO_FORMAT,
                NO_LINK_FOND,
                FieldExportSetting.toField(fieldTypeId),
                type -> FieldValueConverterFactory.createDefaultForDatafield(),
                NO_PIC,
                PHYSICAL,
                fieldStorageBehaviourResolver.resolve(PHYSICAL),
                this::createUnknownSubfieldType
        );
    }

    public SimpleFieldType<?> createUnknownSubfieldType(FieldTypeId fieldTypeId) {
        if (unknownFieldTypeDisablementStateProvider.get().isSimpleFieldTypeDisabled()) {
            throw new IllegalStateException("Cannot create field type " + fieldTypeId + ", because is not defined (in field_type table) and unknown field type creation is forbidden");
        }
        // For example, a code found in INDICATORS_FIELD_CODES yields an indicator type with its
        // own codebook and datatype instead of a TEXT_DATATYPE subfield.
        if (INDICATORS_FIELD_CODES.contains(fieldTypeId.getCode())) {
            return createDefaultUnknnownIndicatorFieldType(fieldTypeId);
        }
        // A plain unknown subfield is typed as text and uses the default converter for simple
        // subfields.
        return new SimpleFieldType<>(
                fieldTypeId,
                UNKNOWN_SUBFIELD_NAME,
                false,
                true,
                true,
                EMPTY_FORMULA,
                NO_CODEBOOK,
                FieldSource.common(),
                OVERWRITE,
                TEXT_DATATYPE,
                NO_FORMAT,
                NO_LINK_FOND,
                FieldExportSetting.toSubfield(fieldTypeId),
                type -> FieldValueConverterFactory.createDefaultForSimpleSubfield(),
                NO_PIC,
                PHYSICAL,
                fieldStorageBehaviourResolver.resolve(PHYSICAL),
                this::createUnknownSubfieldType
        );
    }

    @NonNull
    private SimpleFieldType<?> createDefaultUnknnownIndicatorFieldType(FieldTypeId fieldTypeId) {
        // Repeats the check so that a direct call is guarded as well; when reached through
        // createUnknownSubfieldType, the state is read a second time.
        if (unknownFieldTypeDisablementStateProvider.get().isSimpleFieldTypeDisabled()) {
            throw new IllegalStateException("Cannot create indicator type " + fieldTypeId + ", because is not defined (in def_dokindik/def_autindik table) and unknown field type creation is forbidden");
        }

        // The name, datatype and converter come from this indicator id. The codebook starts empty
        // but falls back on getById to IndicatorType's unknown-indicator factory, so a value id is
        // handed to that factory instead of finding nothing. Storage uses the INDICATORS
        // generation.
        return new SimpleFieldType<>(fieldTypeId, IndicatorType.getName(fieldTypeId),
                false,
                false,
                true,
                EMPTY_FORMULA,
                Optional.of(FallbackingCodebook.of(AllValuesProvidedCodebook.<LabeledIdentified<String>, String>ofEmptyIdentified(), IndicatorType.unknownIndicatorFactory(fieldTypeId)::getById)
                        .fallbackOnGetById()),
                FieldSource.common(),
                OVERWRITE,
                Optional.of(IndicatorType.createIndicatorDatatype(fieldTypeId)),
                NO_FORMAT,
                NO_LINK_FOND,
                FieldExportSetting.toSubfield(fieldTypeId),
                type -> FieldValueConverterFactory.createDefaultForIndicator(fieldTypeId),
                NO_PIC,
                INDICATORS,
                fieldStorageBehaviourResolver.resolve(INDICATORS),
                this::createUnknownSubfieldType
        );
    }

    //</editor-fold>

    public static UnknownFieldTypeFactory testing() {
        // Test wiring: with the state NONE no create call throws, and datafields get OVERWRITE
        // through TransferType.DEFAULT_PROVIDER.
        return new UnknownFieldTypeFactory(new FieldStorageBehaviourResolver(), TransferType.DEFAULT_PROVIDER, () -> UnknownFieldTypeDisablementState.NONE);
    }

}
