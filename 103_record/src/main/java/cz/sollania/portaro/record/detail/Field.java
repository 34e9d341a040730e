/*
 * Models one record field that may nest other fields. It holds a UUID identity, a
 * record-plus-field position, an editable type, an optional link to another record, an optional
 * suffix, an optional formula evaluation (a successful value holder or a failure) and a list of
 * child fields. Setters return whether anything actually changed. setEditedValue turns an edit
 * command into a payload through the type's converter and applies it via setPayload. Text,
 * emptiness and value checks recurse into subfields, while equality and hash code depend on the
 * UUID alone.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Contentable;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.validation.nullablenotempty.NullableNotEmpty;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.value.FailedResult;
import cz.sollania.portaro.record.detail.value.FieldPayload;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueConverter;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

import static cz.sollania.portaro.commons.util.ListUtil.notNullStream;
import static cz.sollania.portaro.commons.util.ObjectUtil.cast;
import static java.util.Comparator.comparing;
import static java.util.Objects.requireNonNull;

@Getter
public class Field<VH extends ScalarFieldValue<VH, ?>> implements Identified<UUID>, WithFieldType, FieldLike,
        Labeled, Valuable<Object>, CreatableFieldContainer, WithRepetition, Contentable, Serializable {

    /**
     * Null constants that make constructor calls read clearly when a field has no suffix or no
     * record link.
     */
    public static final String NO_SUFFIX = null;
    public static final RecordIdFondPair NO_LINK = null;
    /**
     * Orders fields by their FieldId using FieldId's own numerically compatible ordering, so
     * sorting follows field ids rather than UUIDs.
     */
    public static final Comparator<Field<?>> NUMERICALLY_COMPATIBLE_SORTER = comparing(Field::getFieldId,
            FieldId.NUMERICALLY_COMPATIBLE_SORTER);

    @NonNull
    private final UUID id;

    /**
     * Not final because setFieldId replaces it with a copy carrying the new field id.
     */
    @JsonIgnore
    @NonNull
    private RecordFieldId recordFieldId;
    @JsonIgnore
    @NonNull
    private final EditableFieldType<?> type;

    @Nullable
    private RecordIdFondPair recordLink;

    @Nullable
    private FormulaEvaluation<VH> valueEvaluation;

    @JsonIgnore
    @Nullable
    @NullableNotEmpty
    private String suffix;

    /**
     * Kept in JSON output. The list is mutable and is appended to by createField, so it must not
     * be an immutable list.
     */
    @JsonIgnore(false)
    @NonNull
    private final List<Field<?>> fields;

    /**
     * Typed null used as the "no evaluation" argument, so a field built with it has neither a
     * value nor an error.
     */
    public static <FVH extends ScalarFieldValue<FVH, VALUE>, VALUE> FormulaEvaluation<FVH> noValue() {
        return null;
    }

    /**
     * Returns a fresh mutable list so that empty fields can later receive subfields through
     * createField.
     */
    public static List<Field<?>> noSubfields() {
        return new ArrayList<>();
    }

    /**
     * Builds a field with no link, no suffix, no evaluation and no subfields; isEmpty on the
     * result is true.
     */
    public static <VH extends ScalarFieldValue<VH, VALUE>, VALUE> Field<VH> empty(@NonNull UUID id,
            @NonNull RecordFieldId recordFieldId, @NonNull EditableFieldType<?> type) {
        return new Field<VH>(id, recordFieldId, type, NO_LINK, NO_SUFFIX, Field.<VH, VALUE>noValue(), noSubfields());
    }

    public Field(@NonNull UUID id, @NonNull RecordFieldId recordFieldId, @NonNull EditableFieldType<?> type,
            @Nullable RecordIdFondPair recordLink, @Nullable @NullableNotEmpty String suffix,
            @Nullable FormulaEvaluation<VH> valueEvaluation, @NonNull List<Field<?>> fields) {
        this.id = id;
        this.recordFieldId = recordFieldId;
        this.type = type;
        this.recordLink = recordLink;
        this.suffix = suffix;
        this.valueEvaluation = valueEvaluation;
        this.fields = fields;
    }

    /**
     * Copy constructor that keeps the same UUID, so the copy equals the original. It rebinds the
     * position to the new record pair and recursively copies every subfield with the same pair and
     * kindedId. Link, suffix and evaluation references are carried over as they are.
     */
    public Field(@NonNull Field<VH> original, @NonNull RecordIdFondPair newRecordIdFondPair,
            @Nullable Integer kindedId) {
        id = original.id;
        recordFieldId = RecordFieldId.of(newRecordIdFondPair, original.getFieldId());
        type = original.type;
        recordLink = original.recordLink;
        suffix = original.suffix;
        valueEvaluation = original.valueEvaluation;
        fields = original.fields.stream().map(field -> field.copy(newRecordIdFondPair, kindedId))
                .collect(Collectors.toList());
    }

    @JsonIgnore
    @NonNull
    public RecordIdFondPair getRecordIdFondPair() {
        return recordFieldId.recordIdFondPair();
    }

    @JsonIgnore
    @NonNull
    @Override
    public FieldId getFieldId() {
        return getRecordFieldId().fieldId();
    }

    @NonNull
    @Override
    public String getCode() {
        return getType().getCode();
    }
    
    @JsonIgnore
    @NonNull
    @Override
    public FieldTypeId fieldTypeId() {
        return getType().getFieldTypeId();
    }

    public Text getFieldTypeText() {
        return getType().getText();
    }

    public String getTypeId() {
        return getType().getId();
    }

    @JsonIgnore
    @Override
    public int getRepetition() {
        return getFieldId().getRepetition();
    }

    /**
     * Bundles the current evaluation and link. Passing the result back to setPayload leaves the
     * field unchanged and returns false.
     */
    @JsonIgnore
    @NonNull
    public FieldPayload<?> getPayload() {
        return new FieldPayload<>(valueEvaluation, recordLink);
    }

    /**
     * Fails if there is no evaluation at all. getValue and getRaw check hasValueHolder first so
     * they only reach this for a successful evaluation.
     */
    @JsonIgnore
    @NonNull
    public VH getExistingValueHolder() {
        return getExistingValueEvaluation().existingSuccess();
    }

    @Nullable
    public Object getValue() {
        if (!hasValueHolder()) return null;
        return getExistingValueHolder().value();
    }

    @Nullable
    public String getRaw() {
        if (!hasValueHolder()) return null;
        return getExistingValueHolder().label();
    }

    /**
     * Prefers the field's own value text. Without a successful value, it joins the texts of
     * subfields that have a value with spaces: subfields "A", empty and "B" give "A B". With no
     * subfields, it returns an empty text.
     */
    @NonNull
    @Override
    public Text getText() {
        if (hasValueHolder()) {
            return getExistingValueHolder().text();
        } else if (!fields.isEmpty()) {
            List<Text> subfieldTexts = streamFields().filter(Field::hasValue).map(Field::getText).toList();
            return MultiText.ofTexts(subfieldTexts).withSpaceDelimiter();
        } else {
            return Texts.ofEmpty();
        }
    }

    @Override
    public boolean hasRecordLink() {
        return recordLink != null;
    }

    /**
     * True only for a successful evaluation whose origins contain exactly one non-null entry;
     * origins of [x, null] count as one.
     */
    public boolean hasSingleRecordOrigin() {
        if (valueEvaluation != null && valueEvaluation.isSuccess()) {
            return notNullStream(valueEvaluation.existingSuccess().origins()).count() == 1;
        } else {
            return false;
        }
    }

    @JsonIgnore
    @NonNull
    public Optional<RecordIdFondPair> getRecordLink() { return Optional.ofNullable(recordLink); }

    @JsonIgnore
    @NonNull
    public RecordIdFondPair getExistingRecordLink() {
        if (!hasRecordLink())
            throw new IllegalStateException("Field %s does not have a record link".formatted(this));
        return requireNonNull(recordLink);
    }

    /**
     * Throws unless the evaluation succeeded with exactly one non-null origin, then returns the
     * first element of the origins.
     */
    @JsonIgnore
    @NonNull
    public RecordIdFondPair getExistingRecordOrigin() {
        if (valueEvaluation == null || valueEvaluation.isFailure() || !hasSingleRecordOrigin())
            throw new IllegalStateException("Field %s does not have a exactly one record origin".formatted(this));
        return requireNonNull(valueEvaluation.existingSuccess().origins().iterator().next());
    }

    /**
     * Returns true only when the link really changes, letting callers detect edits; the same link
     * again returns false.
     */
    public boolean setRecordLink(@NonNull RecordIdFondPair recordLink) {
        if (recordLink.equals(this.recordLink)) {
            return false;
        } else {
            this.recordLink = recordLink;
            return true;
        }
    }

    @JsonIgnore
    @NonNull
    public Optional<RecordIdFondPair> getMaxOneOrigin() {
        // Delegates to the origin strategy of the type's storage behaviour, so the result depends
        // on the field type, not on this class.
        return getType().getFieldStorageBehaviour().originStrategy().resolveMaxOneOrigin(this);
    }

    public boolean setSuffix(@Nullable String suffix) {
        if (Objects.equals(suffix, this.suffix)) {
            return false;
        } else {
            this.suffix = suffix;
            return true;
        }
    }

    @JsonIgnore
    @Nullable
    public FormulaEvaluation<VH> getValueEvaluation() {
        return valueEvaluation;
    }

    @JsonIgnore
    @Nullable
    public VH getValueHolder() {
        if (valueEvaluation == null) return null;
        return valueEvaluation.success();
    }

    @JsonIgnore
    @NonNull
    public FormulaEvaluation<VH> getExistingValueEvaluation() {
        return requireNonNull(valueEvaluation, () -> "Field " + recordFieldId + " has no valueEvaluation, cannot get " +
                "existing");
    }

    public boolean setValueEvaluation(@NonNull FormulaEvaluation<VH> eval) {
        if (eval.equals(this.valueEvaluation)) {
            return false;
        } else {
            this.valueEvaluation = eval;
            return true;
        }
    }

    /**
     * Null parts of the payload clear the matching current parts. Example: a field with value V
     * and link L given a payload of link L and no evaluation keeps L, drops V and returns true.
     * The evaluation cast is unchecked against VH.
     */
    public boolean setPayload(@NonNull FieldPayload<?> payload) {
        boolean changed = false;
        if (payload.recordLink() != null) {
            changed |= setRecordLink(payload.recordLink());
        } else if (recordLink != null) {
            recordLink = null;
            changed = true;
        }
        if (payload.valueEvaluation() != null) {
            changed |= setValueEvaluation((FormulaEvaluation<VH>) payload.valueEvaluation());
        } else if (hasValueEvaluation()) {
            valueEvaluation = null;
            changed = true;
        }
        return changed;
    }

    @JsonIgnore
    public boolean deletePayload() {
        if (hasValueEvaluation() || recordLink != null) {
            valueEvaluation = null;
            recordLink = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The type's converter maps the command to a payload for this exact type and position, and
     * setPayload then reports whether the field changed.
     */
    public boolean setEditedValue(@NonNull FieldValueCommand command) {
        FieldValueConverter fieldValueConverter = type.getValueConverter();
        FieldPayload<?> fieldPayload = fieldValueConverter.convert(command, type, recordFieldId, FieldPayload.class);
        return setPayload(fieldPayload);
    }

    /**
     * A failed evaluation does not count as a value here, so a field holding only an error and no
     * link, with empty subfields, is empty.
     */
    @Override
    public boolean isEmpty() {
        return !hasValueHolder() && recordLink == null && streamFields().allMatch(Field::isEmpty);
    }

    /**
     * Unlike isEmpty, this ignores the record link: a field with only a link has no value yet is
     * not empty.
     */
    @JsonIgnore
    public boolean hasValue() {
        return hasValueHolder() || streamFields().anyMatch(Field::hasValue);
    }

    @JsonIgnore
    public boolean hasValueHolder() {
        return valueEvaluation != null && valueEvaluation.isSuccess();
    }

    @JsonIgnore
    public boolean hasValueEvaluation() {
        return valueEvaluation != null;
    }

    /**
     * Grouped as (autonomous type and own successful value) or any subfield with an autonomous
     * value, checked recursively.
     */
    @JsonIgnore
    public boolean hasAutonomousValue() {
        return type.isAutonomous() && hasValueHolder() || streamFields().anyMatch(Field::hasAutonomousValue);
    }

    /**
     * Returns false and touches nothing when the id is equal. Otherwise it stores the new id and
     * re-parents each subfield under it; that re-parenting recurses through setFieldId down the
     * whole subtree.
     */
    @JsonIgnore
    public boolean setFieldId(@NonNull FieldId fieldId) {
        if (getFieldId().equals(fieldId)) {
            return false;
        } else {
            recordFieldId = recordFieldId.withFieldId(fieldId);
            for (Field<?> subfield : fields) {
                subfield.setFieldId(subfield.getFieldId().withParent(getFieldId()));
            }
            return true;
        }
    }

    public boolean isUrl() {
        String raw = getRaw();
        if (raw != null) {
            String lowerCasedValue = raw.toLowerCase();
            return lowerCasedValue.startsWith("http://") || lowerCasedValue.startsWith("https://")
                    || lowerCasedValue.startsWith("www.");
        }
        return false;
    }

    /**
     * Replaces any current evaluation, successful or not, with a failure; the changed flag from
     * setValueEvaluation is discarded.
     */
    @JsonIgnore
    public void setError(@NonNull FailedResult failedResult) {
        setValueEvaluation(FormulaEvaluation.failure(failedResult));
    }

    @JsonIgnore
    @NonNull
    public FailedResult getExistingError() {
        return getExistingValueEvaluation().existingFail();
    }

    @JsonIgnore
    public boolean hasError() {
        return valueEvaluation != null && valueEvaluation.isFailure();
    }

    /**
     * Looks up the child type by the command's field type id, creates an empty field under this
     * field's record pair and field id with the command's id, and appends it to this field's
     * subfields.
     */
    @Override
    public Field<?> createField(EmptyFieldCreation command) {
        EditableFieldType<?> subfieldType = getType().getSubfieldTypeFor(command.fieldTypeId());
        Field<?> field = subfieldType.createEmptyFieldByParentId(getRecordIdFondPair(), getFieldId(), command.id());
        add(field);
        return field;
    }

    /**
     * Empty when there is no successful value. A value of another class fails in cast, with the
     * message built only then.
     */
    @SuppressWarnings("unchecked")
    @JsonIgnore
    public Optional<VH> typedValue(Class<VH> desiredType) {
        if (!hasValueHolder()) {
            return Optional.empty();
        } else {
            VH fieldValue = cast(getExistingValueHolder(), desiredType, () -> "Field " + fieldTypeId() +
                    " has expected type " + desiredType.getSimpleName() + " but actual is " +
                    getExistingValueHolder().getClass().getSimpleName());
            return Optional.of(fieldValue);
        }
    }

    /**
     * Returns false if either side is null, including both. Two Field instances are equal exactly
     * when their UUIDs are equal, regardless of value, link or position.
     */
    static boolean equals(Object thisObj, Object otherObj) {
        if (thisObj == null || otherObj == null)
            return false;
        else if (thisObj == otherObj)
            return true;
        else if (thisObj instanceof Field<?> && otherObj instanceof Field<?>) {
            Identified<UUID> thisField = (Identified<UUID>) thisObj;
            Identified<UUID> otherField = (Identified<UUID>) otherObj;
            return Objects.equals(thisField.getId(), otherField.getId());
        } else
            return false;
    }

    @JsonIgnore
    @Override
    public Field<VH> copy(@NonNull RecordIdFondPair newRecordIdFondPair, @Nullable Integer kindedId) {
        // Same as the copy constructor: same UUID, new record pair, subfields copied recursively.
        return new Field<>(this, newRecordIdFondPair, kindedId);
    }

    @Override
    public int hashCode() {
        // Uses only the UUID, matching equals.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return equals(this, obj);
    }

    /**
     * Compares raw labels and then subfields pairwise by position, recursively. Ids, links and
     * suffixes are ignored, so subfields in a different order are not the same value.
     */
    public boolean hasSameValue(Field<?> field) {
        if (!Objects.equals(getRaw(), field.getRaw()))
            return false;
        if (fields.size() != field.getFields().size())
            return false;
        for (int i = 0; i < fields.size(); i++) {
            if (!fields.get(i).hasSameValue(field.getFields().get(i)))
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Produces e.g. "<recordFieldId> [->abbr, value, 2 subfields]", with parts joined by ", ",
        // or "<EMPTY>" when no part applies.
        StringBuilder value = new StringBuilder();
        if (hasRecordLink()) {
            if (!value.isEmpty()) value.append(", ");
            value.append("->").append(getExistingRecordLink().id().abbr());
        }
        if (getValue() != null) {
            if (!value.isEmpty()) value.append(", ");
            value.append(getValue());
        }
        if (!fields.isEmpty()) {
            if (!value.isEmpty()) value.append(", ");
            value.append(fields.size()).append(" subfields");
        }
        if (hasError()) {
            if (!value.isEmpty()) value.append(", ");
            value.append("ERR:").append(getExistingError());
        }
        if (value.isEmpty()) {
            value.append("<EMPTY>");
        }
        return getRecordFieldId() + " [" + value + "]";
    }

}
