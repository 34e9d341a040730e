/*
 * Stream collector that merges a stream of FieldsSpec values into one. Each value is fed into a
 * FieldsSpecAccumulator, partial accumulators from parallel work are joined with addAll, and build
 * produces the result. It declares UNORDERED because the result is a set merged by coverage.
 */
package cz.sollania.portaro.record.detail.spec;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class FieldsSpecsMergingCollector implements Collector<FieldsSpec, FieldsSpecAccumulator, FieldsSpec> {

    @Override
    public Supplier<FieldsSpecAccumulator> supplier() {
        return FieldsSpecAccumulator::ofEmpty;
    }

    @Override
    public BiConsumer<FieldsSpecAccumulator, FieldsSpec> accumulator() {
        return FieldsSpecAccumulator::addAll;
    }

    @Override
    public BinaryOperator<FieldsSpecAccumulator> combiner() {
        // Merges into the first accumulator and returns it. When the first was empty, it takes
        // over the second's set object.
        return (builder1, builder2) -> {
            builder1.addAll(builder2);
            return builder1;
        };
    }

    @Override
    public Function<FieldsSpecAccumulator, FieldsSpec> finisher() {
        return FieldsSpecAccumulator::build;
    }

    @Override
    public Set<Characteristics> characteristics() {
        return Set.of(Characteristics.UNORDERED);
    }
}
