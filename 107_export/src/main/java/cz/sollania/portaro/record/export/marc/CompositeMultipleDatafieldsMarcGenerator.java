/*
 * Concatenates the datafields of several generators into one list, in the order withGenerator was
 * called. Each generator receives the same record, items and department. With no generators, the
 * result is an empty list.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictDatafieldMarcDto;
import cz.sollania.portaro.record.Record;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class CompositeMultipleDatafieldsMarcGenerator<ITEM> implements MultipleDatafieldsMarcGenerator<ITEM> {

    @NonNull
    private final List<MultipleDatafieldsMarcGenerator<ITEM>> generators = new ArrayList<>();

    public CompositeMultipleDatafieldsMarcGenerator<ITEM> withGenerator(@NonNull MultipleDatafieldsMarcGenerator<ITEM> generator) {
        generators.add(generator);
        return this;
    }

    @NonNull
    @Override
    public List<StrictDatafieldMarcDto> generate(@NonNull Record record, @NonNull List<ITEM> exemplars, @NonNull Department currentDepartment) {
        // Stream.toList returns an unmodifiable list.
        return generators.stream()
            .flatMap(generator -> generator.generate(record, exemplars, currentDepartment).stream())
            .toList();
    }

}
