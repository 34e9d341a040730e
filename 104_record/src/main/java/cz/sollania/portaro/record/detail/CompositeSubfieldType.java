/*
 * Combines an ordered list of subfield types into a single field type that is never repeatable and
 * whose id and codes come from `marcId`. Name, text, export setting and transfer type are
 * aggregated over all subfield types, while datatype and authority link come from the first
 * ("main") one. Subfield types must be added through `addSubfieldType` before any aggregating
 * getter runs, because `stream()` and `main()` reject an empty list. Values are converted by
 * `fieldValueConverter` into a `ComplexRecordSubfieldValueHolder` and held in a `CompositeField`;
 * the Lombok constructor takes `marcId` and the converter, while the list starts empty.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.NamedIdentified;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.value.ComplexRecordSubfieldValueHolder;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

/**
 * Field type composed of several subfield types. The first subfield type is the main one.
 *
 * @see CompositeField
 */
@RequiredArgsConstructor
public class CompositeSubfieldType implements FieldType {

    public static final String CODE = "main";

    @Getter
    @JsonIgnore
    @NonNull
    private final FieldTypeId marcId;

    /**
     * Insertion order matters: index 0 is the main subfield type used by `main()`, and the same
     * live list is handed out by `getSubfieldTypes`.
     */
    @NonNull
    private final List<FieldType> subfieldTypes = new ArrayList<>();

    @NonNull
    private FieldValueConverter fieldValueConverter;

    /**
     * Replaces the converter used by `setFieldValue` and `createField`, and returns this so calls
     * can be chained.
     */
    public CompositeSubfieldType setFieldValueConverter(@NonNull FieldValueConverter fieldValueConverter) {
        this.fieldValueConverter = fieldValueConverter;
        return this;
    }

    @Override
    public FieldType addSubfieldType(FieldType subfieldType) {
        subfieldTypes.add(subfieldType);
        return this;
    }

    @Override
    public String getId() {
        return marcId.toString();
    }

    @Override
    public String getName() {
        // Joins the names in list order, e.g. subfield types named "Title" and "Subtitle" give
        // "Title, Subtitle"; an empty list fails the assertion in `stream()`.
        return stream().map(NamedIdentified::getName).collect(Collectors.joining(", "));
    }

    @Override
    public Text getText() {
        // Reads the list directly rather than through `stream()`, so unlike `getName` it performs
        // no non-empty assertion.
        return MultiText.ofTexts(subfieldTypes).withDelimiter(", ");
    }

    @Override
    public String getParentCode() {
        return marcId.getParent().getCode();
    }

    @Override
    public String getCode() {
        return marcId.getCode();
    }

    @Override
    public boolean isRepeatable() {
        // A composite is non-repeatable whatever its subfield types declare.
        return false;
    }

    /**
     * Union of the enabled export settings of all subfield types.
     */
    @Override
    public FieldExportSetting getExportSetting() {
        // Disabled settings are dropped, and each enabled target id is cast to `SubfieldTypeId`,
        // so every enabled target must be a subfield id or the cast throws `ClassCastException`.
        List<SubfieldTypeId> collect = stream()
            .map(FieldType::getExportSetting)
            .filter(FieldExportSetting::isEnabled)
            .map(FieldExportSetting::getTargetFieldTypeId).map(SubfieldTypeId.class::cast).toList();
        return FieldExportSetting.toSubfields(collect);
    }

    // first transfer type (in priority order) used by any of the subfield types
    @Override
    public TransferType getTransferType() {
        // Walks the fixed priority order and returns the first transfer type held by at least one
        // subfield type, e.g. subfield types with NO_TRANSFER and REWRITE give REWRITE. With no
        // match it throws `IllegalStateException`; with no subfield types at all the assertion in
        // `stream()` throws first.
        return Stream.of(TransferType.ADD, TransferType.REWRITE, TransferType.REWRITE_WHEN_CREATING, TransferType.DELETE_WHEN_EMPTY,
            TransferType.NO_TRANSFER).filter(transferType -> stream().anyMatch(subfieldType -> subfieldType.getTransferType() == transferType))
            .findFirst().orElseThrow(() -> new IllegalStateException("This should not happen - any transfer type was not found"));
    }

    @Override
    public boolean isOfRecord() {
        return true;
    }

    @Override
    public boolean isComplexAuthorityType() {
        return false;
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    @Override
    public SubfieldTypeId getTargetAuthorityLinkedSubfieldType() {
        return main().getTargetAuthorityLinkedSubfieldType();
    }

    /**
     * Returns the first (main) subfield type.
     *
     * @throws IllegalArgumentException if no subfield type is defined
     */
    private FieldType main() {
        // `Assert.notEmpty` throws `IllegalArgumentException` on an empty list, so an unpopulated
        // composite has no main type.
        Assert.notEmpty(subfieldTypes, "Given subfield type list is empty");
        return subfieldTypes.get(0);
    }

    private Stream<FieldType> stream() {
        // Shared guarded entry point for every aggregating getter, so they all fail the same way
        // when no subfield type was added.
        Assert.notEmpty(subfieldTypes, "Given subfield type list is empty");
        return subfieldTypes.stream();
    }

    @Override
    @JsonIgnore
    public ScalarDatatype getDatatypeOrThrow() {
        return main().getDatatypeOrThrow();
    }

    @Override
    public boolean setFieldValue(Field<?, ?> field, @NonNull FieldValueCommand command) {
        // The result is whatever `field.setValue` reports, which tells the caller whether the
        // value changed.
        ComplexRecordSubfieldValueHolder newValue = fieldValueConverter.convert(command, ComplexRecordSubfieldValueHolder.class);
        return field.setValue(newValue);
    }

    @Override
    public Field<CompositeSubfieldType, Field<?, ?>> createEmptyField(FieldContainer<Field<?, ?>> parent, UUID id) {
        // The field starts without a value; use `createField` to build one with a value converted
        // from a command.
        return new CompositeField<>(id, this, parent);
    }

    @Override
    public Field<CompositeSubfieldType, Field<?, ?>> createField(FieldContainer<Field<?, ?>> parent, UUID id, FieldValueCommand command) {
        // Same conversion as `setFieldValue`, applied before the field exists so it is created
        // already holding the value.
        ComplexRecordSubfieldValueHolder formattedFieldValue = fieldValueConverter.convert(command, ComplexRecordSubfieldValueHolder.class);
        return new CompositeField<>(id, this, parent, formattedFieldValue);
    }

    @Override
    @NonNull
    public List<? extends FieldType> getSubfieldTypes() {
        // Returns the internal mutable list itself, so changes made through it alter this type,
        // including which entry is main.
        return subfieldTypes;
    }

    @Override
    public String toString() {
        // Uses the `marcId` string so logs show the type id.
        return getId();
    }

}
