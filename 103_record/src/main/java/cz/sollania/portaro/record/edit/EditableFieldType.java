/*
 * Wraps a FieldType and pairs it with the fond whose edit settings apply, so one field type yields
 * a separate editable view per fond. Structural queries such as codes, datatype, codebook and
 * storage are passed straight to the delegate. Display type, requirement, order, force-search
 * subjects and reference constraints come from the FieldSettings, and the formula comes from the
 * settings with the delegate's as fallback. Subfield lookups ask the delegate for the plain
 * subfield type and then map it to an editable one, either through the stored map or through the
 * converter. Fields created here are bound to this editable type.
 */
package cz.sollania.portaro.record.edit;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.MapUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FdefGeneration;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldExportSetting;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldStorageBehaviour;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.TransferType;
import cz.sollania.portaro.record.detail.constraints.Constraints;
import cz.sollania.portaro.record.detail.constraints.RecordConstraintResolver;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.format.ValueFormat;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.source.FieldSource;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.value.FieldPayload;
import cz.sollania.portaro.record.detail.value.FieldValueConverter;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Encapsulates {@link FieldType}, offering its editability settings
 * <p>
 * Edit settings are bound to a {@link Fond}, so {@link EditableFieldType} is paired with its effective fond
 *
 * @see FieldType
 */
public class EditableFieldType<VH extends ScalarFieldValue<VH, ?>> implements FieldType<VH> {

    /**
     * Orders by field type id, delegating the comparison to FieldTypeId's numerically compatible
     * sorter.
     */
    public static final Comparator<EditableFieldType<?>> NUMERICALLY_COMPATIBLE_SORTER = Comparator.comparing(
            EditableFieldType::getFieldTypeId,
            FieldTypeId.NUMERICALLY_COMPATIBLE_SORTER);
    /**
     * Orders by the edit order from the settings, which getEditationOrder declares non-null.
     */
    public static final Comparator<EditableFieldType<?>> EDITATION_ORDER_COMPARATOR = Comparator.comparing(EditableFieldType::getEditationOrder);

    /**
     * Every FieldType query that this class doesn't override with a setting is answered by this
     * instance.
     */
    @NonNull
    private final FieldType<?> delegate;
    /**
     * Part of equals and hashCode, so the same delegate under two fonds gives two unequal editable
     * types.
     */
    @Getter
    @JsonIgnore
    @NonNull
    private final Fond effectiveFond;
    /**
     * Source of display, requirement, order, formula override, force-search subjects and reference
     * constraints.
     */
    @NonNull
    private final FieldSettings editSetting;
    /**
     * Keyed by the delegate's plain subfield types, which is how getSubfieldTypeFor looks them up;
     * its values are the only ones getSubfieldTypes lists.
     */
    @NonNull
    private final Map<FieldType<?>, EditableFieldType<?>> editableSubfieldTypes;
    /**
     * Applied to any plain subfield type missing from editableSubfieldTypes; its result isn't
     * stored, so each such lookup calls it again.
     */
    @NonNull
    private final Function<FieldType<?>, EditableFieldType<?>> toUnknownEditableSubfieldTypeConverter;

    /**
     * Stores the map as given, with no copy, so later changes to that map show through this
     * instance.
     */
    public EditableFieldType(@NonNull FieldType<VH> delegate,
                             @NonNull Fond effectiveFond,
                             @NonNull FieldSettings editSetting,
                             @NonNull Map<FieldType<?>, EditableFieldType<?>> fieldTypeEditableFieldTypeMap,
                             @NonNull TypeToUnknownEditableConverter toUnknownEditableSubfieldTypeConverter) {
        this.delegate = delegate;
        this.effectiveFond = effectiveFond;
        this.editSetting = editSetting;
        this.toUnknownEditableSubfieldTypeConverter = toUnknownEditableSubfieldTypeConverter;
        this.editableSubfieldTypes = fieldTypeEditableFieldTypeMap;
    }

    /**
     * Has an empty subfield map, so getSubfieldTypes returns an empty list and every subfield
     * lookup goes through the converter.
     */
    public static <VH extends ScalarFieldValue<VH, VALUE>, VALUE>
    EditableFieldType<VH> ofAlwaysVisibleSingle(@NonNull FieldType<VH> target,
                                                @NonNull Fond effectiveFond,
                                                @NonNull TypeToUnknownEditableConverter toUnknownEditableSubfieldTypeConverter) {
        return new EditableFieldType<>(target, effectiveFond,
                FieldSettings.ofAlwaysVisible(FieldSettings.FIRST_ORDER),
                Map.of(),
                toUnknownEditableSubfieldTypeConverter);
    }

    /**
     * Same as ofAlwaysVisibleSingle but with hidden settings at the first order, again with no
     * stored subfields.
     */
    public static <VH extends ScalarFieldValue<VH, VALUE>, VALUE>
    EditableFieldType<VH> ofHiddenSingle(@NonNull FieldType<VH> target,
                                         @NonNull Fond effectiveFond,
                                         @NonNull TypeToUnknownEditableConverter toUnknownEditableSubfieldTypeConverter) {
        return new EditableFieldType<>(target, effectiveFond,
                FieldSettings.ofHidden(FieldSettings.FIRST_ORDER),
                Map.of(),
                toUnknownEditableSubfieldTypeConverter);
    }

    /**
     * Uses unknown settings and prebuilds the subfield map from the topfield type with the same
     * converter that later handles lookups the map can't answer.
     */
    public static <VH extends ScalarFieldValue<VH, VALUE>, VALUE>
    @NonNull EditableFieldType<VH> ofUnknown(@NonNull FieldType<VH> topfieldType,
                                             @NonNull Fond fond,
                                             @NonNull TypeToUnknownEditableConverter toUnknownEditableSubfieldTypeConverter) {
        return new EditableFieldType<>(topfieldType, fond,
                FieldSettings.unknown(),
                SubfieldTypesConstructor.constructSubfieldTypes(topfieldType, toUnknownEditableSubfieldTypeConverter),
                toUnknownEditableSubfieldTypeConverter);
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public Text getText() {
        return delegate.getText();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @NonNull
    @Override
    public String getCode() {
        return delegate.getCode();
    }

    @NonNull
    @Override
    public FieldTypeId getFieldTypeId() {
        return delegate.getFieldTypeId();
    }

    @Override
    public boolean isRepeatable() {
        return delegate.isRepeatable();
    }

    @Override
    public boolean isAutonomous() {
        return delegate.isAutonomous();
    }

    @NonNull
    @Override
    @JsonIgnore
    public Optional<ScalarDatatype> getValueDatatype() {
        return delegate.getValueDatatype();
    }

    @NonNull
    @Override
    @JsonIgnore
    public Optional<ValueFormat> getValueFormat() {
        return delegate.getValueFormat();
    }

    @NonNull
    @Override
    @JsonIgnore
    public Optional<Fond> getRefRootFond() {
        return delegate.getRefRootFond();
    }

    /**
     * True exactly when the delegate has a referenced root fond.
     */
    @JsonIgnore
    public boolean isLinkFieldType() {
        return getRefRootFond().isPresent();
    }

    @Override
    @JsonIgnore
    public ScalarDatatype getValueDatatypeOrThrow() {
        return delegate.getValueDatatypeOrThrow();
    }

    @Override
    @JsonIgnore
    public FieldExportSetting getExportSetting() {
        return delegate.getExportSetting();
    }

    @Override
    @JsonIgnore
    public TransferType getTransferType() {
        return delegate.getTransferType();
    }

    @Override
    @JsonIgnore
    public boolean isRefholder() {
        return delegate.isRefholder();
    }

    @Override
    @JsonIgnore
    public boolean isGroup() {
        return delegate.isGroup();
    }

    @Override
    @JsonIgnore
    public boolean hasAutonomousSubfieldTypes() {
        return delegate.hasAutonomousSubfieldTypes();
    }

    /**
     * Changes only the delegate; editableSubfieldTypes isn't updated, so a lookup for the added
     * subfield falls to the converter unless the map already holds it.
     */
    @Override
    public FieldType<?> addSubfieldType(@NonNull FieldType<?> subfieldType) {
        return delegate.addSubfieldType(subfieldType);
    }

    @Override
    @JsonIgnore
    public FieldValueConverter getValueConverter() {
        return delegate.getValueConverter();
    }

    @NonNull
    @Override
    @JsonIgnore
    public FieldSource getFieldSource() {
        return delegate.getFieldSource();
    }

    /**
     * Taken from the settings, not from the delegate.
     */
    @NonNull
    @Override
    @JsonIgnore
    public List<FieldForceSearchSubject> getFieldForceSearchSubjects() {
        return editSetting.fieldForceSearchSubjects();
    }

    /**
     * Dependencies of the effective formula from getFormula, so a settings formula decides the
     * lookups even when the delegate has its own; an empty set when neither has a formula.
     */
    @NonNull
    @Override
    @JsonIgnore
    public Set<LookupDefinition> getLookups() {
        return getFormula()
                .map(Formula::dependencies)
                .orElse(Set.of());
    }

    /**
     * A formula in the settings takes precedence; the delegate's formula is consulted only when
     * the settings have none.
     */
    @Override
    @JsonIgnore
    public @NonNull Optional<Formula<?>> getFormula() {
        return editSetting.formula()
                .or(delegate::getFormula);
    }

    @NonNull
    @Override
    @JsonIgnore
    public Optional<Codebook<? extends LabeledIdentified<?>, ?>> getCodebook() {
        return delegate.getCodebook();
    }

    @Override
    @JsonIgnore
    @NonNull
    public FdefGeneration getGeneration() {
        return delegate.getGeneration();
    }

    @Override
    @JsonIgnore
    @NonNull
    public FieldStorageBehaviour getFieldStorageBehaviour() {
        return delegate.getFieldStorageBehaviour();
    }

    /**
     * Needs both a GENERATED_PHYSICAL generation and a display type in ALL_EDITABLE; a generated
     * field that is hidden or read-only is not regenerable.
     */
    @JsonIgnore
    public boolean isRegenerable() {
        return FdefGeneration.GENERATED_PHYSICAL.equals(getGeneration()) && FieldDisplayType.ALL_EDITABLE.contains(getDisplayType());
    }

    @JsonIgnore
    @NonNull
    public FieldDisplayType getDisplayType() {
        return editSetting.displayType();
    }

    @JsonIgnore
    @NonNull
    public FieldRequirementType getRequirementType() {
        return editSetting.requirementType();
    }

    /**
     * True only for REQUIRED; any other requirement type counts as not required.
     */
    @JsonIgnore
    public boolean isRequired() {
        return FieldRequirementType.REQUIRED.equals(getRequirementType());
    }

    @JsonIgnore
    @NonNull
    public Integer getEditationOrder() {
        return editSetting.order();
    }

    /**
     * For LINK fields, the constraint requiring the referenced root fond is prepended to the configured ones
     */
    @JsonIgnore
    @NonNull
    public Set<RecordConstraintResolver> getRefConstraints() {
        // Without a referenced root fond, the configured constraints are returned unchanged.
        if (getRefRootFond().isEmpty()) {
            return editSetting.refConstraints();
        }

        // Built fresh from the referenced root fond on each call and placed ahead of the
        // configured constraints in the new set.
        var recordHasFondDef = Constraints.mustHaveFond(getRefRootFond().get());
        var fondedConstraints = editSetting.refConstraints();

        return ListUtil.createNewLinkedSetPrepending(recordHasFondDef, fondedConstraints);
    }

    @NonNull
    @Override
    public EditableFieldType<?> getSubfieldTypeFor(@NonNull String subfieldCode) {
        // Resolves the plain subfield through the delegate first, then swaps it for its editable
        // counterpart, converting it when the map lacks it.
        var target = delegate.getSubfieldTypeFor(subfieldCode);
        return MapUtil.getOrElse(editableSubfieldTypes, target, () -> toUnknownEditableSubfieldTypeConverter.apply(target));
    }

    @NonNull
    @Override
    public EditableFieldType<?> getSubfieldTypeFor(@NonNull FieldTypeId fieldTypeId) {
        // Same two-step resolution as the code-based lookup, keyed by field type id instead.
        var target = delegate.getSubfieldTypeFor(fieldTypeId);
        return MapUtil.getOrElse(editableSubfieldTypes, target, () -> toUnknownEditableSubfieldTypeConverter.apply(target));
    }

    @NonNull
    @Override
    public List<EditableFieldType<?>> getSubfieldTypes() {
        // Lists only the stored map's values in its iteration order; subfields reachable only
        // through the converter aren't included.
        return editableSubfieldTypes.values().stream().toList();
    }

    /**
     * The method's own VH shadows the class parameter, so the caller chooses the field's value
     * type; the new field refers back to this editable type.
     */
    public <VH extends ScalarFieldValue<VH, VALUE>, VALUE> Field<VH> createEmptyField(@NonNull RecordIdFondPair recordIdFondPair,
                                                                                      @NonNull FieldId fieldId,
                                                                                      @NonNull UUID id) {
        return Field.empty(id, RecordFieldId.of(recordIdFondPair, fieldId), this);
    }

    public <VH extends ScalarFieldValue<VH, VALUE>, VALUE> Field<VH> createField(@NonNull RecordIdFondPair recordIdFondPair,
                                                                                 @NonNull FieldId fieldId,
                                                                                 @NonNull UUID id,
                                                                                 @NonNull FieldPayload<VH> payload) {
        // The empty field is created first and the payload is set afterwards on that same
        // instance.
        Field<VH> field = createEmptyField(recordIdFondPair, fieldId, id);
        field.setPayload(payload);
        return field;
    }

    public <VH extends ScalarFieldValue<VH, VALUE>, VALUE> Field<VH> createEmptyFieldByParentId(@NonNull RecordIdFondPair recordIdFondPair,
                                                                                                @Nullable FieldId parentFieldId,
                                                                                                @NonNull UUID id) {
        // The repetition index is always 0 here; for example, with no parent and code "a" the id
        // is FieldId.top("a", 0), and with a parent it is parentFieldId.sub("a", 0).
        var fieldId = parentFieldId != null
                ? parentFieldId.sub(getCode(), 0)
                : FieldId.top(getCode(), 0);

        return createEmptyField(recordIdFondPair, fieldId, id);
    }

    public <VH extends ScalarFieldValue<VH, VALUE>, VALUE> Field<VH> createFieldByParentId(@NonNull RecordIdFondPair recordIdFondPair,
                                                                                           @Nullable FieldId parentFieldId,
                                                                                           @NonNull UUID id,
                                                                                           @NonNull FieldPayload<VH> payload) {
        Field<VH> field = createEmptyFieldByParentId(recordIdFondPair, parentFieldId, id);
        field.setPayload(payload);
        return field;
    }

    /**
     * Settings and subfield types are ignored, so two instances of one delegate and fond are equal
     * even with different settings.
     */
    @Override
    final public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditableFieldType<?> that)) return false;
        return delegate.equals(that.delegate) && effectiveFond.equals(that.effectiveFond);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, delegate first and then fond, multiplied by 31.
        int result = delegate.hashCode();
        result = 31 * result + effectiveFond.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Shows the delegate followed by "@" and the effective fond's id.
        return delegate + "@" + effectiveFond.getId();
    }

    @Override
    public @NullableNotBlank String binding() {
        return delegate.binding();
    }
}
