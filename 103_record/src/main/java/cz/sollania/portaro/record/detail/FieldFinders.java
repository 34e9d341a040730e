package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.util.ListUtil;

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
    public static <CONT extends FieldStreamSource<?>, F extends Field<?>>
    FieldFinder<CONT, F> byDeepTypeId(@NonNull FieldTypeId typeId) {
        // Matches by exact type id at any depth, so both top-level fields and subfields of that
        // type are returned.
        return by(By.typeId(typeId));
    }

    public static <CONT extends FieldStreamSource<?>, F extends Field<?>>
    FieldFinder<CONT, F> by(Predicate<? super F> predicate) {
        return new PredicatedFieldFinder<>(predicate);
    }

    @RequiredArgsConstructor
    private static class PredicatedFieldFinder<CONT extends FieldStreamSource<?>, F extends Field<?>>
        implements FieldFinder<CONT, F>{

        @NonNull
        private final Predicate<? super F> predicate;

        @Override
        @SuppressWarnings("unchecked")
        public Stream<F> findIn(CONT fieldContainer) {
            // Walks each field and then its descendants, filtering afterwards, so non-matching
            // parents are still descended into.
            // F is only the caller's view of the fields (e.g. Field<StringFieldValue> for a known
            // type id), so the cast does not check anything.
            return ListUtil.<Field<?>>nestedBrowseExt(fieldContainer.streamFields(), Field::streamFields)
                .map(field -> (F) field)
                .filter(predicate);
        }

        @Override
        public String toString() {
            // Used in MissingFieldException and duplicate-match messages to say what was searched
            // for.
            return "By{%s}".formatted(predicate);
        }
    }
}
