/*
 * Holds a list of labeled counts together with the operator and zero value needed to total them,
 * so one type serves both single Long counts and pairs of Long counts. The static factories fix
 * the summer and the empty sum for those two value types. getSum folds the values with the summer,
 * and getByName looks up one entry by its label.
 */
package cz.sollania.portaro.stats.model;

import cz.sollania.portaro.commons.localization.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BinaryOperator;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

import org.springframework.data.util.Pair;
import org.springframework.util.Assert;

@Data
@AllArgsConstructor
public final class MultipleCountsStat<V> {

    @NonNull private final List<LabeledCount<V>> counts;
    /**
     * Combines two values into one; getSum uses it to reduce the list.
     */
    @NonNull private final BinaryOperator<V> summer;
    /**
     * Returned by getSum when the list is empty, acting as the zero of the summer.
     */
    @NonNull private final V sumIfEmpty;

    public static MultipleCountsStat<Long> ofEmptyLongs() {
        return ofLongs(new ArrayList<>());
    }

    public static MultipleCountsStat<Long> ofLongs(@NonNull List<LabeledCount<Long>> counts) {
        // For counts 3, 5 and 7 getSum gives 15; with no counts it gives 0.
        return new MultipleCountsStat<>(counts, Long::sum, Long.valueOf(0));
    }

    public static MultipleCountsStat<Pair<Long, Long>> ofEmptyLongPairs() {
        return ofLongPairs(new ArrayList<>());
    }

    public static MultipleCountsStat<Pair<Long, Long>> ofLongPairs(@NonNull List<LabeledCount<Pair<Long, Long>>> counts) {
        // Adds the pairs component by component: (1, 2) and (3, 4) sum to (4, 6), and the empty
        // sum is (0, 0).
        return new MultipleCountsStat<>(
            counts,
            (p1, p2) -> Pair.of(p1.getFirst() + p2.getFirst(), p1.getSecond() + p2.getSecond()),
            Pair.of(0L, 0L)
        );
    }

    /**
     * Compares labels with equals and returns the first match, so with duplicate labels the later
     * entries are never returned; returns null when no label matches.
     */
    public LabeledCount<V> getByName(Text name) {
        return counts.stream()
            .filter(l -> l.getName().equals(name))
            .findFirst()
            .orElse(null);
    }

    public V getSum() {
        if (counts.isEmpty()) {
            return sumIfEmpty;
        }
        Assert.notNull(summer, "Summer cannot be null when values are not empty");
        return counts.stream().map(l -> l.getValue()).reduce(summer).orElse(sumIfEmpty);
    }

}
