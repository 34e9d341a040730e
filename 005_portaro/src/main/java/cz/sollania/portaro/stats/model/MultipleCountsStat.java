/*
 * Holds labelled counts with the operator that adds two values and the value an empty sum yields,
 * so callers can find one entry by label or total them all. The factories set these for plain
 * longs (empty sum 0) and for long pairs added field by field (empty sum 0, 0).
 */
package cz.sollania.portaro.stats.model;

import cz.sollania.portaro.commons.localization.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BinaryOperator;

import lombok.NonNull;
import lombok.Value;

import org.springframework.data.util.Pair;
import org.springframework.util.Assert;

@Value
public class MultipleCountsStat<V> {

  @NonNull List<LabeledCount<V>> counts;

  @NonNull BinaryOperator<V> summer;

  @NonNull
  V sumIfEmpty;

  public static MultipleCountsStat<Long> ofEmptyLongs() {
    return MultipleCountsStat.ofLongs(new ArrayList<>());
  }

  public static MultipleCountsStat<Long> ofLongs(@NonNull List<LabeledCount<Long>> counts) {

    return new MultipleCountsStat<>(counts, Long::sum, 0L);
  }

  public static MultipleCountsStat<Pair<Long, Long>> ofEmptyLongPairs() {
    return MultipleCountsStat.ofLongPairs(new ArrayList<>());
  }

  public static MultipleCountsStat<Pair<Long, Long>> ofLongPairs(@NonNull List<LabeledCount<Pair<Long, Long>>> counts) {

    // Pairs add field by field, so (1, 2) and (3, 4) give (4, 6).
    return new MultipleCountsStat<>(counts, (p1, p2) -> Pair.of(p1.getFirst() + p2.getFirst(), p1.getSecond() + p2.getSecond()), Pair.of(0L, 0L));
  }

  /**
   * Returns the first entry whose label equals the given one, or null when none matches.
   */
  public LabeledCount<V> getByName(Text name) {
    return counts
        .stream()
        .filter(count -> count.name().equals(name))
        .findFirst()
        .orElse(null);
  }

  public V getSum() {
    // An empty list skips the reduction and yields the empty-sum value directly.
    if (counts.isEmpty()) {
      return sumIfEmpty;
    }

    Assert.notNull(summer, "Summer cannot be null when values are not empty");

    return counts
        .stream()
        .map(LabeledCount::value)
        .reduce(summer)
        .orElse(sumIfEmpty);
  }
}
