/*
 * Builds one MARC datafield per item, with the field number from a supplier, blank indicators and
 * subfields produced by registered per-code generators. Generators are added through chained
 * with-methods that mutate this instance, so configuration should finish before generate is used.
 * Subfields appear in registration order and a generator yielding an empty value omits its
 * subfield.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.NullableDelegatingOptionalContextualFunction;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictDatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.StrictSubfieldMarcDto;
import cz.sollania.portaro.record.Record;

import java.beans.ConstructorProperties;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Statický generátor datových polí
 *
 */
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties("fieldNumberProvider"))
public class StaticMultipleDatafieldsMarcGenerator<ITEM> implements MultipleDatafieldsMarcGenerator<ITEM> {

    /**
     * Queried once per generated field, so each item's field gets the supplier's current value.
     */
    @NonNull
    private final Supplier<String> fieldNumberProvider;

    /**
     * Insertion order gives subfield order; registering a code again replaces its generator but
     * keeps its first position.
     */
    @NonNull
    private final LinkedHashMap<String, ContextualFunction<ITEM, Department, Optional<String>>> subfieldGenerators = new LinkedHashMap<>();

    /**
     * Adds or replaces the generator for a subfield code and returns this same instance for
     * chaining.
     */
    public StaticMultipleDatafieldsMarcGenerator<ITEM> withSubfieldGenerator(@NonNull String subfieldCode, @NonNull ContextualFunction<ITEM, Department, Optional<String>> generator) {
        subfieldGenerators.put(subfieldCode, generator);
        return this;
    }

    /**
     * Wraps a department-independent function that may return null into the Optional form the map
     * stores.
     */
    public StaticMultipleDatafieldsMarcGenerator<ITEM> withNullableSubfieldGenerator(@NonNull String subfieldCode, @NonNull Function<ITEM, String> nullableValueGenerator) {
        subfieldGenerators.put(subfieldCode, new NullableDelegatingOptionalContextualFunction<>(ContextIgnoringContextualFunction.ofNullableReturningFunction(nullableValueGenerator)));
        return this;
    }

    /**
     * Same as above, but the wrapped function also receives the current department.
     */
    public StaticMultipleDatafieldsMarcGenerator<ITEM> withNullableSubfieldGenerator(@NonNull String subfieldCode, @NonNull ContextualFunction<ITEM, Department, String> nullableValueGenerator) {
        subfieldGenerators.put(subfieldCode, new NullableDelegatingOptionalContextualFunction<>(nullableValueGenerator));
        return this;
    }

    /**
     * The record argument is not used; only the items and department shape the fields.
     */
    @Override
    public @NonNull List<StrictDatafieldMarcDto> generate(@NonNull Record record, @NonNull List<ITEM> items, @NonNull Department currentDepartment) {
        // One datafield per item, so an empty item list yields no fields.
        return ListUtil.convert(items, item -> generateSingle(item, currentDepartment));
    }

    /**
     * All generators run for the item; a field can end up with no subfields if every value is
     * empty.
     */
    private @NonNull StrictDatafieldMarcDto generateSingle(@NonNull ITEM item, @NonNull Department currentDepartment) {
        // For example, generators a and b where b yields empty give a single subfield a.
        List<StrictSubfieldMarcDto> subfieldMarcDtos = subfieldGenerators
                .entrySet()
                .stream()
                .map(entry -> entry.getValue().getOn(item, currentDepartment)
                        .map(value -> new StrictSubfieldMarcDto(entry.getKey(), value)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList();

        // Both indicators are a single space.
        return new StrictDatafieldMarcDto(
                fieldNumberProvider.get(),
                " ",
                " ",
                subfieldMarcDtos
        );
    }
}
