/*
 * Describes one field or subfield type and turns value commands into fields of that type. Both
 * constructors set a fixed identity, a display name and a value converter; only the second one
 * sets a datatype. Child types are registered with addSubfieldType and later resolved by
 * getSubfieldTypeFor, which falls back to a generated unknown type. createField and setFieldValue
 * both pass the command through getFieldValue, so any converter failure comes back as an
 * IllegalStateException that names the command and this type.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueConverter;
import cz.sollania.portaro.record.detail.value.FieldValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;
import static cz.sollania.portaro.commons.util.StringUtil.notBlankTrimmedString;
import static java.lang.String.format;
import static java.util.Objects.requireNonNull;

public class AbstractFieldType
        extends BasicIdentified<String>
        implements FieldType, Identified<String>, NamedLabeledIdentified<String>, Serializable {

    /**
     * Stored by both constructors as the name when the name helpers yield no usable value for the
     * given nativeName.
     */
    public final static String DEFAULT_NATIVE_NAME = "Unnamed field";

    @Getter
    @JsonIgnore
    @NonNull
    private final String kind;

    /**
     * Keeps the typed id, while the inherited String id is its toString(). That string form is the
     * key the codebook loader uses when it looks up types.
     */
    @Getter
    @JsonIgnore
    private final FieldTypeId marcId;
    @NonNull
    private final String nativeName;

    @Getter
    private final boolean repeatable;

    @Getter
    @NonNull
    private final TransferType transferType;
    /**
     * Stays null when the first constructor is used, and getDatatypeOrThrow then fails for this
     * type.
     */
    @Nullable
    private final ScalarDatatype datatype;
    @Getter
    @NonNull
    private final FieldExportSetting exportSetting;

    /**
     * Mutable list that only addSubfieldType grows, in insertion order. Both passes of
     * getSubfieldTypeFor scan it in that order, so the earliest matching entry wins.
     */
    @Getter
    @NonNull
    private final List<FieldType> subfieldTypes = new ArrayList<>();

    @Override
    public boolean isComposite(){
        return false;
    }

    @NonNull
    private final Function<FieldTypeId, FieldType> unknownSubfieldTypeFactory = UnknownFieldTypeFactory::createDefaultUnknownSubfieldType;
    /**
     * Not final, so setFieldValueConverter can swap it after construction. The swap affects only
     * later createField and setFieldValue calls.
     */
    @NonNull
    private FieldValueConverter fieldValueConverter;

    public AbstractFieldType(
            @NonNull String kind,
            @NonNull FieldTypeId id,
            @NonNull String nativeName,
            boolean repeatable,
            @NonNull TransferType transferType,
            @NonNull FieldExportSetting exportSetting,
            @NonNull FieldValueConverter fieldValueConverter
    ){
        super(id.toString());
        this.kind = kind;
        this.marcId = id;
        // A blank name is replaced by DEFAULT_NATIVE_NAME, so getName and the fallback text never
        // show an empty label.
        this.nativeName = firstNotNull(notBlankTrimmedString(nativeName), DEFAULT_NATIVE_NAME);
        this.repeatable = repeatable;
        this.transferType = transferType;
        this.datatype = null;
        this.exportSetting = exportSetting;
        this.fieldValueConverter = fieldValueConverter;
    }

    public AbstractFieldType(
            @NonNull String kind,
            @NonNull FieldTypeId id,
            @NonNull String nativeName,
            boolean repeatable,
            @NonNull TransferType transferType,
            @NonNull ScalarDatatype datatype,
            @NonNull FieldExportSetting exportSetting,
            @NonNull FieldValueConverter fieldValueConverter
    ){
        super(id.toString());
        this.kind = kind;
        this.marcId = id;
        this.nativeName = firstNotNull(notBlankTrimmedString(nativeName), DEFAULT_NATIVE_NAME);
        this.repeatable = repeatable;
        this.transferType = transferType;
        this.datatype = datatype;
        this.exportSetting = exportSetting;
        this.fieldValueConverter = fieldValueConverter;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public AbstractFieldType setFieldValueConverter(@NonNull FieldValueConverter fieldValueConverter) {
        this.fieldValueConverter = fieldValueConverter;
        return this;
    }

    @Override
    public String getParentCode() {
        // Top-level ids have no parent and give null instead of failing on the missing parent.
        if (marcId.getParent() == null) {
            return null;
        }
        return marcId.getParent().getCode();
    }
    @Override
    public Text getText() {
        // For a level-3 id the parent's code is the first key and the type's own code the second.
        // At any other level the own code is the only key and the second is null. Authority ids
        // use a different message prefix.
        Text text = Texts.ofColumnMessageCoded(
                (marcId.isInAuthority() ? "FDEFAUT" : "FDEF"),
                "NAZEV",
                marcId.getLevel() == 3 ? marcId.getParent().getCode() : marcId.getCode(),
                marcId.getLevel() == 3 ? marcId.getCode() : null);
        Text nameOrNative = Texts.ofNative(nativeName);

        // The coded message is paired with the native name, which serves as the default text.
        return Texts.ofDefaulted(text, nameOrNative);
    }

    @Override
    public String getName() {
        return this.nativeName;
    }

    @Override
    public String getCode() {
        return this.marcId.getCode();
    }

    @Override
    public boolean isOfRecord() {
        return false;
    }

    @Override
    public boolean isComplexAuthorityType() {
        return false;
    }

    @Override
    @JsonIgnore
    public ScalarDatatype getDatatypeOrThrow() {
        // Throws NullPointerException with this type in the message when no datatype was given at
        // construction.
        return requireNonNull(
                this.datatype,
                format(
                        "Cannot get datatype, because this field has not any datatype (subfield %s)",
                        this
                )
        );
    }

    @Override
    public FieldType addSubfieldType(FieldType subfieldType) {
        // Duplicates are judged by equals, so adding the same type twice leaves a single entry.
        if (!this.subfieldTypes.contains(subfieldType)) {
            this.subfieldTypes.add(subfieldType);
        }
        return this;
    }

    /** Composite subfield type containing the requested type wins over a direct match */
    @NonNull
    @Override
    public FieldType getSubfieldTypeFor(FieldTypeId fieldTypeId){
        // First pass: a composite child that contains the requested id is returned before any
        // direct match. For example, a direct child with the id loses to an earlier or later
        // composite child that also holds it.
        for (var subfieldType : subfieldTypes) {
            if (subfieldType.isComposite() && subfieldType.getSubfieldTypes().stream().anyMatch(By.type(fieldTypeId))){
                return subfieldType;
            }
        }
        // Second pass: the first direct child with the id is returned. If none exists, a fresh
        // unknown subfield type is built, so the result is never null.
        return subfieldTypes.stream()
                .filter(By.type(fieldTypeId))
                .findFirst()
                .orElseGet(() -> unknownSubfieldTypeFactory.apply(fieldTypeId));
    }

    /** Získá hodnotu polja z command pro pole a nastaví ji na field */
    @Override
    public boolean setFieldValue(Field<?, ?> field, FieldValueCommand command) {
        var fieldValue = this.getFieldValue(command);
        return field.setValue(fieldValue);
    }
    /** Vytvoří pole a nastaví do něj hodnotu z command pro pole */
    @Override
    public Field<?, Field<?, ?>> createField(@Nullable FieldContainer<Field<?, ?>> parent, UUID id, FieldValueCommand command) {
        var valueHolder = getFieldValue(command);
        // The new field holds the converted value, this type, its kind and an empty child list.
        return new GenericField<>(id, kind, this, parent, valueHolder, null, null, new ArrayList<>());
    }

    @Override
    public Field<?, Field<?, ?>> createEmptyField(@Nullable FieldContainer<Field<?, ?>> parent, UUID id) {
        // Same shape as createField, but with a null value holder and no conversion, so no
        // converter error can occur here.
        return new GenericField<>(id, kind, this, parent,  null, null, null, new ArrayList<>());
    }

    protected final FieldValueHolder getFieldValue(@NonNull FieldValueCommand command) {
        // Any exception from the converter is wrapped with the command and this type in the
        // message, and the cause is kept.
        try {
            return fieldValueConverter.convert(command, FieldValueHolder.class);
        } catch (Exception e) {
            throw new IllegalStateException(
                    "Cannot convert %s to field value of field %s. Problem: %s".formatted(command, this, e.getMessage()),
                    e);
        }
    }
}
