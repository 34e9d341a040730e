/*
 * Builds placeholder types for field and subfield ids that have no definition. Unknown datafields
 * are non-repeatable, take their transfer type from a provider and their indicator types from
 * DatafieldTypeImpl's suppliers. Unknown subfields are repeatable text subfields with REWRITE
 * transfer, no parent and no authority link.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;

import lombok.NonNull;

public class UnknownFieldTypeFactory {

    public static final String UNKNOWN_FIELD_NAME = "Neznámé pole";
    public static final String UNKNOWN_SUBFIELD_NAME = "Unknown subfield";

    /**
     * Read on every createUnknownDatafieldType call, so datafields get REWRITE unless this
     * provider is replaced.
     */
    @NonNull
    Provider<TransferType> defaultTransferTypeProvider = TransferType.DEFAULT_PROVIDER;

    public DatafieldType createUnknownDatafieldType( FieldTypeId fieldTypeId ) {
        IndicatorType ind1Type = DatafieldTypeImpl.IND_1_SUPPLIER.apply( fieldTypeId );
        IndicatorType ind2Type = DatafieldTypeImpl.IND_2_SUPPLIER.apply( fieldTypeId );
        return new DatafieldTypeImpl( fieldTypeId, UNKNOWN_FIELD_NAME, false, defaultTransferTypeProvider.get(), ind1Type, ind2Type, FieldExportSetting.toField( fieldTypeId ), FieldValueConverterFactory.createDefaultForDatafield() );
    }

    /**
     * Unlike datafields, the subfield transfer type is fixed at REWRITE and ignores the provider
     * above.
     */
    public SubfieldTypeImpl createUnknownSubfieldType( FieldTypeId subfieldTypeId ) {
        return createDefaultUnknownSubfieldType( subfieldTypeId );
    }

    public static SubfieldTypeImpl createDefaultUnknownSubfieldType( FieldTypeId subfieldTypeId ) {
        return new SubfieldTypeImpl( subfieldTypeId, UNKNOWN_SUBFIELD_NAME, true, TransferType.REWRITE, SubfieldTypeImpl.DEFAULT_DATATYPE, FieldExportSetting.toSubfield( subfieldTypeId ), null, null, FieldValueConverterFactory.createDefaultForSimpleSubfield() );
    }
}
