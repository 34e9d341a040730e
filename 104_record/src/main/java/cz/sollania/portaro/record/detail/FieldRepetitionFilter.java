/*
 * Predicate that accepts a non-null element whose zero-based repetition equals a fixed value; the
 * constructor rejects negative values with IllegalArgumentException.
 */
package cz.sollania.portaro.record.detail;

import java.util.function.Predicate;

import org.springframework.util.Assert;

public class FieldRepetitionFilter<E extends WithRepetition> implements Predicate<E> {

    private final int repetition;

    public FieldRepetitionFilter(int repetition) {
        Assert.isTrue(repetition >= 0, "Field repetition must be >= 0, but is %s".formatted(repetition));
        this.repetition = repetition;
    }

    @Override
    public boolean test(E sf) {
        // Null elements give false instead of failing, so the filter can be applied to lists that
        // may contain nulls.
        return (sf != null) && (sf.getRepetition() == repetition);
    }

}
