/*
 * Describes one exported cost row: each component is bound by @ExportColumn to a source field
 * path, such as "d3170.c" for amount. The record is marked @Exportable and implements
 * ExportableRecord so the registrar can accept it.
 */
package cz.sollania.portaro.record.export.sutor;

import cz.sollania.portaro.record.export.exportable.ExportColumn;
import cz.sollania.portaro.record.export.exportable.Exportable;
import cz.sollania.portaro.record.export.exportable.ExportableRecord;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

@Exportable
public record Cost (@ExportColumn(field = "rid") String recordId,
                    @ExportColumn(field = "custom_last_modification_date") Instant lastModificationDate,
                    @ExportColumn(field = "fond", converterBean = "namedToStringConverter") String type,
                    @ExportColumn(field = "d1003.a") String department,
                    @ExportColumn(field = "d2030.d") LocalDate datetime,
                    @ExportColumn(field = "d3170.c") BigDecimal amount) implements ExportableRecord {
}
