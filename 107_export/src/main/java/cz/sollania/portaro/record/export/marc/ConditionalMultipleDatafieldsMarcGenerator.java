/*
 * Gates a datafield generator per department. When disabled it yields an empty list, so inside a
 * composite generator it simply adds no datafields.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictDatafieldMarcDto;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * The Lombok constructor takes the provider first and the delegate second, the reverse of
 * ConditionalMarcRecordsEnhancer.
 */
@AllArgsConstructor
public class ConditionalMultipleDatafieldsMarcGenerator<ITEM> implements MultipleDatafieldsMarcGenerator<ITEM> {

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> enabledProvider;
    @NonNull
    private final MultipleDatafieldsMarcGenerator<ITEM> delegate;

    @NonNull
    @Override
    public List<StrictDatafieldMarcDto> generate(@NonNull Record record, @NonNull List<ITEM> exemplars, @NonNull Department currentDepartment) {
        if (!enabledProvider.getOn(currentDepartment)) {
            return List.of();
        }
        return delegate.generate(record, exemplars, currentDepartment);
    }

}
