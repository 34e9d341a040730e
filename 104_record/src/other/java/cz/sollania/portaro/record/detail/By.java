/*
 * Static factory of predicates for filtering fields and field types by id, code, repetition, kind,
 * parent or emptiness. Some return dedicated filter classes, and the rest are lambdas. The
 * combined ones join a code filter and a repetition filter with and, so both must match. type() is
 * the one getSubfieldTypeFor in the field type class uses to match child types.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.Identified;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import lombok.NonNull;

import static java.lang.String.format;

public class By {

    public static <E extends Identified<UUID>> Predicate<E> id(@NonNull UUID id) {
        // Calls equals on the element's id, so elements are compared by UUID value.
        return e -> e.getId().equals(id);
    }

    public static <E extends WithCode> FieldCodeFilter<E> code(@NonNull String code) {
        return new FieldCodeFilter<>(code);
    }

    public static <E extends Fieldable<?>> FieldCodeFilter<E> anyCode(@NonNull Collection<String> codes) {
        return new FieldCodeFilter<>(codes);
    }

    public static <E extends WithRepetition> FieldRepetitionFilter<E> repetition(int repetition) {
        return new FieldRepetitionFilter<>(repetition);
    }

    /**
     * Repetition 0 counts as the first occurrence.
     */
    public static Predicate<WithRepetition> firstRepetition() {
        return new FieldRepetitionFilter<>(0);
    }

    /** Test zda dané pole má daný FieldId (kód pole i repetici) */
    public static <E extends Fieldable<?> & WithRepetition> Predicate<E> marcId(@NonNull FieldId marcId) {
        // Matches both the code and the repetition of the given FieldId.
        return codeAndRepetition(marcId.getCode(), marcId.getRepetition());
    }
    /** Test zda dané pole je potomkem daného pole (marcID) */
    public static <E extends Fieldable<?>> Predicate<E> parentMarcId(@NonNull FieldId parentMarcId) {
        // A field without a parent makes the test throw NullPointerException with the field in the
        // message, instead of returning false.
        return field -> Objects.requireNonNull(
                field.getMarcId().getParent(),
                format("Field %s has not a parent", field)
        ).equals(parentMarcId);
    }

    public static <E extends Fieldable<?> & WithRepetition> Predicate<E> codeAndRepetition(@NonNull String code, int repetition) {
        FieldCodeFilter<E> codeFilter = code(code);
        return codeFilter.and(repetition(repetition));
    }

    public static Predicate<Field<?, ?>> firstCode(@NonNull String code) {
        FieldCodeFilter<Field<?, ?>> codeFilter = code(code);
        return codeFilter.and(firstRepetition());
    }

    /**
     * Compares the id of the field's type, which suits Field instances.
     */
    public static Predicate<Field<?, ?>> typeId(@NonNull FieldTypeId typeId) {
        return e -> e.getType().getMarcId().equals(typeId);
    }
    /**
     * Compares the type's own id, which suits FieldType instances themselves.
     */
    public static <FIELD_TYPE extends FieldType> Predicate<FIELD_TYPE> type(@NonNull FieldTypeId typeId) {
        return e -> e.getMarcId().equals(typeId);
    }

    public static <E extends Fieldable<?>> Predicate<E> kind(@NonNull String kind) {
        return new FieldKindFilter<>(kind);
    }

    public static <E extends Field<?,?>> Predicate<E> notEmpty() {
        // Keeps only fields whose isEmpty is false.
        return e -> !e.isEmpty();
    }
}
