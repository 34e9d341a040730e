/*
 * Gives any holder of fields a set of stream and lookup helpers that all derive from getFields, so
 * an implementer only has to supply that list. Filtering, first match and deep traversal are built
 * on streamFields. findFirstDeep instead hands the whole source to a FieldFinder.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.record.detail.value.ScalarFieldValue;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Obsahuje pole.
 */
public interface FieldStreamSource<F> {

    @JsonIgnore
    List<Field<?>> getFields();

    @JsonIgnore
    @NonNull
    default Stream<Field<?>> streamFields() {
        return getFields().stream();
    }

    /**
     * Returns the list from Stream.toList, which cannot be modified.
     */
    default List<Field<?>> getFields(@NonNull Predicate<? super Field<?>> matcher) {
        return streamFields(matcher).toList();
    }

    @NonNull
    default Stream<Field<?>> streamFields(@NonNull Predicate<? super Field<?>> matcher) {
        return streamFields().filter(matcher);
    }

    default Stream<Field<? extends ScalarFieldValue<?, ?>>> deepStreamFields() {
        // For each top-level field in list order, yields the field itself and then whatever that
        // field's own deepStreamFields yields.
        return streamFields().flatMap(field -> Stream.concat(Stream.of(field), field.deepStreamFields()));
    }

    /**
     * Stops at the first match without scanning the rest.
     */
    default Optional<Field<?>> getFirstField(@NonNull Predicate<? super Field<?>> matcher) {
        return streamFields().filter(matcher).findFirst();
    }

    default Optional<F> findFirstDeep(FieldFinder<FieldStreamSource<F>, F> fieldFinder) {
        return fieldFinder.findFirstIn(this);
    }
}
