/*
 * Static factory of predicates that filter fields, field types and other entities by id, code,
 * repetition, type, parent field or raw value. The predicates combine with and and negate, so
 * compound filters such as siblingOfType are built from the simpler ones. Some factories return
 * named filter classes, or anonymous predicates with a readable toString, instead of plain
 * lambdas.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.Contentable;
import cz.sollania.portaro.commons.object.Identified;

import jakarta.validation.constraints.NotBlank;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import lombok.NonNull;

public class By {

    public static <E extends Identified<UUID>> Predicate<E> id(@NonNull UUID id) {
        // The comparison calls equals on the entity's id, so an entity with a null id throws
        // instead of failing the match.
        return e -> e.getId().equals(id);
    }

    public static <E extends WithCode> FieldCodeFilter<E> code(@NonNull String code) {
        return new FieldCodeFilter<>(code);
    }

    public static <E extends WithCode> FieldCodeFilter<E> anyCode(@NonNull Collection<String> codes) {
        return new FieldCodeFilter<>(codes);
    }

    public static <E extends WithCode> FieldCodeFilter<E> anyCode(@NonNull String... codes) {
        // Set.of throws on duplicate or null codes, which the collection overload does not do.
        return new FieldCodeFilter<>(Set.of(codes));
    }

    public static <E extends WithRepetition> FieldRepetitionFilter<E> repetition(int repetition) {
        return new FieldRepetitionFilter<>(repetition);
    }

    public static <E extends WithFieldId> Predicate<E> fieldId(@NonNull FieldId fieldId) {
        return field -> field.getFieldId().equals(fieldId);
    }

    public static <E extends WithFieldId> Predicate<E> parentFieldId(@NonNull FieldId parentFieldId) {
        // Fields without a parent never match, because hasParent is checked before existingParent
        // is read.
        return field -> field.getFieldId().hasParent() && field.getFieldId().existingParent().equals(parentFieldId);
    }

    @NonNull
    public static Predicate<WithCode> autonomous() {
        // Keeps every entity whose code is not one of the indicator field codes.
        return By.anyCode(FieldTypes.INDICATORS_FIELD_CODES).negate();
    }

    @NonNull
    public static <E extends FieldLike & WithFieldType> Predicate<E> siblingOfType(@NonNull FieldId fieldId, @NonNull FieldTypeId typeId) {
        return By.<E>typeId(typeId).and(By.<E>siblingOf(fieldId));
    }

    @NonNull
    public static <E extends FieldLike & WithFieldType> Predicate<E> siblingOfCode(@NonNull FieldId fieldId, @NotBlank @NonNull String codeToSearchIn) {
        return By.<E>code(codeToSearchIn).and(By.<E>siblingOf(fieldId));
    }

    @NonNull
    public static <E extends FieldLike> Predicate<E> siblingOf(@NonNull FieldId fieldId) {
        // The fieldId is expected to have a parent, since existingParent is read directly. The
        // siblings are all fields sharing that parent, and the given field itself is among them.
        return parentFieldId(fieldId.existingParent());
    }

    public static <E extends WithCode & WithRepetition> Predicate<E> codeAndRepetition(@NonNull String code, int repetition) {
        FieldCodeFilter<E> codeFilter = code(code);
        return codeFilter.and(repetition(repetition));
    }

    public static <F extends WithFieldType> Predicate<F> typeId(@NonNull FieldTypeId typeId) {
        // An anonymous class is used instead of a lambda so that the predicate prints as
        // fieldTypeId=... when it is logged or inspected.
        return new Predicate<>() {
            @Override
            public boolean test(F field) {
                return field.getType().getFieldTypeId().equals(typeId);
            }

            @Override
            public String toString() {
                return "fieldTypeId=" + typeId;
            }
        };
    }

    public static <F extends WithFieldType> Predicate<F> type(@NonNull FieldType<?> type) {
        return field -> field.getType().equals(type);
    }

    /**
     * This has the same name as type(FieldType) but tests field types themselves, not fields.
     */
    public static <FIELD_TYPE extends FieldType<?>> Predicate<FIELD_TYPE> type(@NonNull FieldTypeId typeId) {
        return fieldType -> fieldType.getFieldTypeId().equals(typeId);
    }

    public static <E extends WithFieldType & WithRepetition> Predicate<E> typeAndRepetition(@NonNull FieldTypeId typeId, int repetition) {
        Predicate<E> typeIdFilter = typeId(typeId);
        return typeIdFilter.and(repetition(repetition));
    }

    public static <E extends Field<?>> Predicate<E> controlfield() {
        return new ValuedAndNonsubfieldedFieldFilter<>();
    }

    public static <E extends Field<?>> Predicate<E> datafield() {
        return new SubfieldedFieldFilter<>();
    }

    public static <E extends Contentable> Predicate<E> notEmpty() {
        return e -> !e.isEmpty();
    }

    public static <E extends Field<?>> Predicate<E> havingValue(String rawValue) {
        // A field with a null raw value never matches, and a null rawValue matches nothing.
        return e -> e.getRaw() != null && e.getRaw().equals(rawValue);
    }

    public static Predicate<Field<?>> havingSubfieldWithValue(@NonNull FieldTypeId typeId, @NonNull String rawValue) {
        // Both predicates are rebuilt on every test call. The result is true when the field's
        // first child of the given type with exactly this raw value exists.
        return field -> {
            Predicate<Field<?>> byType = typeId(typeId);
            Predicate<Field<?>> byHavingValue = havingValue(rawValue);

            Optional<?> firstField = field.getFirstField(byType.and(byHavingValue));
            return firstField.isPresent();
        };
    }
}
