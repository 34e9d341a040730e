/*
 * Stream collector that merges many RecordSpecSets into one by delegating every step to
 * RecordSpecsAccumulator. Each container starts empty, takes whole sets through addAll, joins
 * parallel partial results through combine, and the finisher builds the final set.
 */
package cz.sollania.portaro.record.detail.spec;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

import lombok.NoArgsConstructor;

import static lombok.AccessLevel.PACKAGE;

@NoArgsConstructor(access = PACKAGE)
public class RecordSpecSetsCollector implements Collector<RecordSpecSet, RecordSpecsAccumulator, RecordSpecSet> {
    @Override
    public Supplier<RecordSpecsAccumulator> supplier() {
        return RecordSpecsAccumulator::ofEmpty;
    }

    @Override
    public BiConsumer<RecordSpecsAccumulator, RecordSpecSet> accumulator() {
        return RecordSpecsAccumulator::addAll;
    }

    @Override
    public BinaryOperator<RecordSpecsAccumulator> combiner() {
        return RecordSpecsAccumulator::combine;
    }

    @Override
    public Function<RecordSpecsAccumulator, RecordSpecSet> finisher() {
        return RecordSpecsAccumulator::buildRecordSpecSet;
    }

    @Override
    public Set<Characteristics> characteristics() {
        // Unordered, letting the stream drop encounter order. Identity finish is not declared
        // because the finisher returns a different type.
        return Set.of(Characteristics.UNORDERED);
    }
}
