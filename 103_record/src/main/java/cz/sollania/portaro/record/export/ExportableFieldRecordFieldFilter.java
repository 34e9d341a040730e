/*
 * Accepts a field only when its type's export setting is enabled, for filtering fields before
 * export.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.record.detail.Field;

import java.util.function.Predicate;

public class ExportableFieldRecordFieldFilter implements Predicate<Field<?>> {

    @Override
    public boolean test(Field t) {
        return t.getType().getExportSetting().isEnabled();
    }
            
}
