/*
 * Datafield type that adds two indicator types on top of the attributes and value conversion
 * handled by `AbstractFieldType`. Fields it creates are `GenericField` instances that start with
 * each indicator type's default and an empty, newly allocated subfield list, either without a
 * value or with one converted from a command. The `testing` factories build repeatable REWRITE
 * types that export to their own id, use the default datafield converter and get fresh indicator
 * types from the two suppliers.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueConverter;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;
import cz.sollania.portaro.record.detail.value.FieldValueHolder;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;

public class DatafieldTypeImpl extends AbstractFieldType implements DatafieldType {

    /**
     * Each `apply` builds a new `IndicatorTypeImpl` for the given id with its own empty list; the
     * two suppliers differ only in passing 1 or 2.
     */
    public static final Function<FieldTypeId, IndicatorTypeImpl> IND_1_SUPPLIER = fieldTypeId -> new IndicatorTypeImpl(fieldTypeId, 1, new ArrayList<>());
    public static final Function<FieldTypeId, IndicatorTypeImpl> IND_2_SUPPLIER = fieldTypeId -> new IndicatorTypeImpl(fieldTypeId, 2, new ArrayList<>());

    @NonNull
    private final IndicatorType indicator1Type;
    @NonNull
    private final IndicatorType indicator2Type;

    public DatafieldTypeImpl(FieldTypeId id, String nativeName, boolean repeatable, TransferType transferType,
                             @NonNull IndicatorType indicator1Type,
                             @NonNull IndicatorType indicator2Type,
                             @NonNull FieldExportSetting exportSetting,
                             @NonNull FieldValueConverter fieldValueConverter) {
        // Passes the fixed string "DATAFIELD" together with the shared settings to
        // `AbstractFieldType`; the indicator types are kept here because only datafields have
        // them.
        super("DATAFIELD", id, nativeName, repeatable, transferType, exportSetting, fieldValueConverter);
        this.indicator1Type = indicator1Type;
        this.indicator2Type = indicator2Type;
    }

    /**
     * Builds a repeatable REWRITE type with the caller's name, fresh indicator types, export to
     * the same id and the default datafield converter.
     */
    public static DatafieldTypeImpl testing(FieldTypeId id, String nativeName) {
        return new DatafieldTypeImpl(
            id, nativeName, true, TransferType.REWRITE,
            IND_1_SUPPLIER.apply(id),
            IND_2_SUPPLIER.apply(id),
            FieldExportSetting.toField(id),
            FieldValueConverterFactory.createDefaultForDatafield()
        );
    }

    public static DatafieldTypeImpl testing(FieldTypeId id) {
        return new DatafieldTypeImpl(
            id, "df_" + id, true, TransferType.REWRITE,
            IND_1_SUPPLIER.apply(id),
            IND_2_SUPPLIER.apply(id),
            FieldExportSetting.toField(id),
            FieldValueConverterFactory.createDefaultForDatafield()
        );
    }

    @Override
    @NonNull
    public IndicatorType getIndicator1Type() {
        return indicator1Type;
    }

    @Override
    @NonNull
    public IndicatorType getIndicator2Type() {
        return indicator2Type;
    }

    @Override
    public Field<?, Field<?, ?>> createEmptyField(FieldContainer<Field<?, ?>> parent, UUID id) {
        // A null value marks the field as empty; each field gets its own `ArrayList` for subfields
        // so fields never share children.
        return new GenericField<>(id, getKind(), this, parent, null, getIndicator1Type().getDefault(), getIndicator2Type().getDefault(), new ArrayList<>());
    }

    @Override
    public Field<DatafieldTypeImpl, Field<?, ?>> createField(FieldContainer<Field<?, ?>> parent, UUID id, FieldValueCommand command) {
        // `getFieldValue` from `AbstractFieldType` turns the command into a holder before the
        // field is built, so the field is created already valued.
        FieldValueHolder valueHolder = getFieldValue(command);
        return new GenericField<>(id, getKind(), this, parent, valueHolder, getIndicator1Type().getDefault(), getIndicator2Type().getDefault(), new ArrayList<>());
    }
}
