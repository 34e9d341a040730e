package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Searches a container for matches; the find variants return empty on no match, while the get
 * variants throw MissingFieldException.
 */
public interface FieldFinder<CONT, F> {

    Stream<F> findIn(CONT fieldContainer);

    @NonNull
    default Stream<F> findNotEmptyIn(CONT fieldContainer) {
        // Throws MissingFieldException when the finder yields nothing, instead of returning an
        // empty stream.
        return ListUtil.nonEmptyStream(findIn(fieldContainer),
            () -> new MissingFieldException(this, fieldContainer));
    }

    default Optional<F> findFirstIn(CONT fieldContainer) {
        return findIn(fieldContainer).findFirst();
    }

    /**
     * Find field by this finder and extract its sub-element by specified function.
     *
     * @param fieldContainer container whose fields to search
     * @param extractor      function to extract a value from field
     * @return value extracted from the first field found by the finder
     */
    @NonNull
    default <R> Optional<R> findFirstIn(CONT fieldContainer,
                                        Function<? super F, ? extends Optional<R>> extractor) {
        // An extractor returning empty makes the result empty even when a field was found; it does
        // not fall back to later fields.
        return findFirstIn(fieldContainer).flatMap(extractor);
    }

    @NonNull
    default F getFirstIn(CONT fieldContainer) {
        return findFirstIn(fieldContainer)
            .orElseThrow(() -> new MissingFieldException(this, fieldContainer));
    }

    /**
     * @param fieldContainer object to search
     * @param extractor      function to extract value from a field,
     *                       returning either a result or empty optional if the value is null
     * @throws MissingFieldException if search finds nothing
     */
    @NonNull
    default <R> R getFirstIn(CONT fieldContainer,
                             Function<? super F, ? extends Optional<R>> extractor) {
        return findFirstIn(fieldContainer, extractor)
            .orElseThrow(() -> new MissingFieldException(this, fieldContainer));
    }

    @NonNull
    default <R> Optional<R> findSingleIn(CONT fieldContainer,
                                         Function<? super F, ? extends Optional<R>> extractor) {
        // Taking at most two is enough to tell zero, one and many apart without consuming the
        // whole stream.
        List<F> maxTwoItems = findIn(fieldContainer).limit(2).toList();
        MoreThanOneItemFoundException.check(maxTwoItems.size(),
            "field", this, "Required zero or one field matching %s, but more found in %s"
                .formatted(this, fieldContainer));
        // Zero matches give empty; exactly one is passed to the extractor.
        return ListUtil.firstOrEmptyOptional(maxTwoItems)
            .flatMap(extractor);
    }

    @NonNull
    default F getSingleIn(CONT fieldContainer) {
        // Zero matches throw MissingFieldException before the duplicate check, so "exactly one" is
        // enforced from both sides.
        var maxTwoItems = findNotEmptyIn(fieldContainer).limit(2).toList();
        MoreThanOneItemFoundException.check(maxTwoItems.size(),
            "field", this, "Required exactly one field matching %s, but more found in %s"
                .formatted(this, fieldContainer));
        return (F) DataUtils.requireSingle(maxTwoItems, "field", this);
    }

    @NonNull
    default <R> R getSingleIn(CONT fieldContainer,
                              Function<? super F, ? extends Optional<R>> extractor) {
        var field = getSingleIn(fieldContainer);
        // An empty extractor result is reported as a missing field, the same as no match at all.
        return extractor.apply(field)
            .orElseThrow(() -> new MissingFieldException(this, fieldContainer));
    }
}
