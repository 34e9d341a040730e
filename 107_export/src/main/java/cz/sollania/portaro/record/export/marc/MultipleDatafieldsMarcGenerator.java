package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictDatafieldMarcDto;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

/**
 * Generátor datových polí, který umožňuje generování více polí najednou
 *
 */
public interface MultipleDatafieldsMarcGenerator<ITEM> {

    /**
     * @param record Katalogizační záznam
     * @param items Položky, ze kterých se vygenerují datová pole
     * @param currentDepartment Aktuální department
     * @return Datová pole v marc formátu
     */
    @NonNull List<StrictDatafieldMarcDto> generate(@NonNull Record record, @NonNull List<ITEM> items, @NonNull Department currentDepartment);
}
