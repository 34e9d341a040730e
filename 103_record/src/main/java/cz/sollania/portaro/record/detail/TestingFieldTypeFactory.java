/*
 * Builds SimpleFieldType instances with fixed settings for use in tests. Every type built here is
 * not a reference holder, is repeatable and autonomous, and has no formula, codebook, format or
 * link fond, with a common source and OVERWRITE transfer. The methods differ only in name,
 * datatype, export setting, generation and the default value converter. All of them share one
 * static storage-behaviour resolver and one unknown-field-type factory, so unknown subfields
 * looked up on any built type come from the same factory.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.detail.source.FieldSource;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;
import cz.sollania.portaro.record.detail.value.StringFieldValue;

public class TestingFieldTypeFactory {
    
    private static final FieldStorageBehaviourResolver fieldStorageBehaviourResolver = new FieldStorageBehaviourResolver();
    
    /**
     * Unknown subfield types created here use the default transfer-type provider and a disablement
     * state of NONE.
     */
    private static final UnknownFieldTypeFactory unknownFieldTypeFactory = new UnknownFieldTypeFactory(fieldStorageBehaviourResolver, TransferType.DEFAULT_PROVIDER, () -> UnknownFieldTypeDisablementState.NONE);
    
    public static SimpleFieldType<StringFieldValue> controlfieldType(FieldTypeId id) {
        return new SimpleFieldType<>(
                id,
                id.toString(),
                false,
                true,
                true,
                FieldTypes.EMPTY_FORMULA, FieldTypes.NO_CODEBOOK,
                FieldSource.common(),
                TransferType.OVERWRITE,
                FieldTypes.TEXT_DATATYPE, FieldTypes.NO_FORMAT, FieldTypes.NO_LINK_FOND,
                FieldExportSetting.toField(id),
                type -> FieldValueConverterFactory.createDefaultForControlfield(), FieldTypes.NO_PIC,
                FdefGeneration.PHYSICAL,
                fieldStorageBehaviourResolver.resolve(FdefGeneration.PHYSICAL),
                unknownFieldTypeFactory::createUnknownSubfieldType);
    }
    
    /**
     * Datafields get no datatype, so getValueDatatypeOrThrow fails on them, and they have no
     * subfields until a test adds some with addSubfieldType.
     */
    public static SimpleFieldType<?> datafieldType(FieldTypeId id, String nativeName) {
        return new SimpleFieldType<>(
                id,
                nativeName,
                false,
                true,
                true,
                FieldTypes.EMPTY_FORMULA, FieldTypes.NO_CODEBOOK,
                FieldSource.common(),
                TransferType.OVERWRITE,
                FieldTypes.NO_DATATYPE, FieldTypes.NO_FORMAT, FieldTypes.NO_LINK_FOND,
                FieldExportSetting.toField(id),
                type -> FieldValueConverterFactory.createDefaultForDatafield(), FieldTypes.NO_PIC,
                FdefGeneration.PHYSICAL,
                fieldStorageBehaviourResolver.resolve(FdefGeneration.PHYSICAL),
                unknownFieldTypeFactory::createUnknownSubfieldType);
    }
    
    public static SimpleFieldType<?> datafieldType(FieldTypeId id) {
        // The default name is df_ followed by the id text.
        return datafieldType(id, "df_" + id);
    }
    
    public static SimpleFieldType<?> standardSubfieldType(FieldTypeId id) {
        // Standard subfields are physical, export to a subfield, and are named Testing field
        // followed by the id.
        return subfieldType(id, "Testing field %s".formatted(id), FieldExportSetting.toSubfield(id), FdefGeneration.PHYSICAL);
    }
    
    /**
     * The given generation sets both the stored generation and the storage behaviour resolved from
     * it, so the two always agree.
     */
    public static SimpleFieldType<?> subfieldType(FieldTypeId id, String nativeName, FieldExportSetting exportSetting, FdefGeneration generation) {
        return new SimpleFieldType<>(
                id,
                nativeName,
                false,
                true,
                true,
                FieldTypes.EMPTY_FORMULA, FieldTypes.NO_CODEBOOK,
                FieldSource.common(),
                TransferType.OVERWRITE,
                FieldTypes.TEXT_DATATYPE, FieldTypes.NO_FORMAT, FieldTypes.NO_LINK_FOND,
                exportSetting,
                type -> FieldValueConverterFactory.createDefaultForSimpleSubfield(), FieldTypes.NO_PIC,
                generation,
                fieldStorageBehaviourResolver.resolve(generation),
                unknownFieldTypeFactory::createUnknownSubfieldType);
    }
    
}
