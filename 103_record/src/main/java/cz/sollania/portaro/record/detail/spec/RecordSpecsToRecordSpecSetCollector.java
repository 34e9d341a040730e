/*
 * Stream collector that gathers single record specs into a RecordSpecSet through
 * RecordSpecsAccumulator. Its add skips empty specs and unions specs that share a matcher, combine
 * joins parallel partial results, and the finisher wraps the accumulated map.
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
public class RecordSpecsToRecordSpecSetCollector implements Collector<RecordSpec, RecordSpecsAccumulator, RecordSpecSet> {
    @Override
    public Supplier<RecordSpecsAccumulator> supplier() {
        return RecordSpecsAccumulator::ofEmpty;
    }

    @Override
    public BiConsumer<RecordSpecsAccumulator, RecordSpec> accumulator() {
        return RecordSpecsAccumulator::add;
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
        // Unordered, letting the stream drop encounter order; specs are keyed by matcher and
        // merged with union as they arrive.
        return Set.of(Characteristics.UNORDERED);
    }
}
