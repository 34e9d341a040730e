package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Factory of finders that search a container depth-first through all nesting levels.
 */
public class FieldFinders {

    /**
     * Create finder returning fields (searched also in nested fields) with specified exact field type ID.
     *
     * @param typeId exact field type ID to match
     */
    public static <CONT extends FieldStreamSource<? super F>, F extends FieldStreamSource<?> & WithFieldType>
    FieldFinder<CONT, F> byDeepTypeId(@NonNull FieldTypeId typeId) {
        // Matches by exact type id at any depth, so both top-level fields and subfields of that
        // type are returned.
        return by(By.typeId(typeId));
    }

    public static <CONT extends FieldStreamSource<F>, F extends FieldStreamSource<?>>
    FieldFinder<CONT, F> by(Predicate<? super F> predicate) {
        return new PredicatedFieldFinder<>(predicate);
    }

    @RequiredArgsConstructor
    private static class PredicatedFieldFinder<CONT extends FieldStreamSource<F>, F extends FieldStreamSource<?>>
        implements FieldFinder<CONT, F>{

        @NonNull
        private final Predicate<? super F> predicate;

        @Override
        public Stream<F> findIn(CONT fieldContainer) {
            // Walks each field and then its descendants, filtering afterwards, so non-matching
            // parents are still descended into.
            return ListUtil.nestedBrowseExt(fieldContainer.streamFields(), streamChildrenFunction())
                .filter(predicate);
        }

        @NonNull
        private static <F extends FieldStreamSource<?>> Function<F, Stream<? extends F>> streamChildrenFunction() {
            // explicit cast needed for the type inference of the lambda
            return f -> (Stream<? extends F>)f.streamFields();
        }

        @Override
        public String toString() {
            // Used in MissingFieldException and duplicate-match messages to say what was searched
            // for.
            return "By{%s}".formatted(predicate);
        }
    }
}
