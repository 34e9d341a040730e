/*
 * Subfield type that can link to a subfield of an authority record, plus static factories for
 * plain text subfields used in tests.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.value.FieldValueConverter;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class SubfieldTypeImpl extends AbstractFieldType {

    /**
     * Text datatype shared by the testing factories here and by UnknownFieldTypeFactory's unknown
     * subfields.
     */
    public static final ScalarDatatype DEFAULT_DATATYPE = CoreConstants.Datatype.TEXT;


    @Nullable
    private final CompositeSubfieldType parent;
    @Nullable
    private final SubfieldTypeId targetAuthorityLinkedSubfieldType;

    public SubfieldTypeImpl( @NonNull FieldTypeId id, @NonNull String nativeName, boolean repeatable, @NonNull TransferType transferType, @NonNull ScalarDatatype datatype, @NonNull FieldExportSetting exportSetting, @Nullable CompositeSubfieldType parent, @Nullable SubfieldTypeId targetAuthorityLinkedSubfieldType, @NonNull FieldValueConverter fieldValueConverter ) {
        super( "SUBFIELD", id, nativeName, repeatable, transferType, datatype, exportSetting, fieldValueConverter );
        this.parent = parent;
        this.targetAuthorityLinkedSubfieldType = targetAuthorityLinkedSubfieldType;
    }

    public static SubfieldTypeImpl testing( FieldTypeId id ) {
        return testing( id, "Testing field " + id.toString() );
    }

    /**
     * The test type is repeatable, uses REWRITE transfer and the text datatype, exports as a
     * subfield, and has no parent and no authority link.
     */
    public static SubfieldTypeImpl testing( FieldTypeId id, String nativeName ) {
        return new SubfieldTypeImpl( id, nativeName, true, TransferType.REWRITE, DEFAULT_DATATYPE, FieldExportSetting.toSubfield( id ), null, null, FieldValueConverterFactory.createDefaultForSimpleSubfield() );
    }

    public @Nullable SubfieldTypeId getTargetAuthorityLinkedSubfieldType() {
        return targetAuthorityLinkedSubfieldType;
    }

    /**
     * True exactly when an authority-linked target subfield was given to the constructor.
     */
    public boolean isOfRecord() {
        return targetAuthorityLinkedSubfieldType != null;
    }

    /**
     * Also requires a composite parent with more than one subfield. For example, a linked subfield
     * whose parent holds subfields a and b gives true; with only a it gives false.
     */
    public boolean isComplexAuthorityType() {
        return isOfRecord() && parent != null && parent.getSubfieldTypes().size() > 1;
    }
}
