package cz.sollania.portaro.record.export.exportable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;

/**
 * Záznam převedený do podoby pro export; typy jsou java records se sloupci {@link ExportColumn}.
 */
public interface ExportableRecord {

    /**
     * Sloupce (jména složek v snake_case) s hodnotami složek.
     */
    default ExportDataDefinition dataDefinition() {
        List<ExportDataDefinition.ColumnDefinition> columns = new ArrayList<>();
        for (RecordComponent component : getClass().getRecordComponents()) {
            try {
                columns.add(new ExportDataDefinition.ColumnDefinition(ExportUtil.toSnakeCase(component.getName()), component.getAccessor().invoke(this)));
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Cannot read export column " + component.getName(), e);
            }
        }
        return new ExportDataDefinition(columns);
    }

}
