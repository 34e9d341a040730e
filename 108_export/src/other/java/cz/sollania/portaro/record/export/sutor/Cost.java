/*
 * Maps each component of an exportable record to a source field name through @ExportColumn. The
 * modification time is typed as Instant, the d2030.d date as LocalDate and the amount as
 * BigDecimal, while the remaining columns are plain Strings.
 */
package cz.sollania.portaro.record.export.sutor;

import cz.sollania.portaro.record.export.exportable.ExportColumn;
import cz.sollania.portaro.record.export.exportable.Exportable;
import cz.sollania.portaro.record.export.exportable.ExportableRecord;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

/**
 * Only the fond column names a converter bean. Every mapping matches Revenue except amount, which
 * reads d2071.c here instead of d2081.c.
 */
@Exportable
public record Cost(
        @ExportColumn(field = "rid") String recordId,
        @ExportColumn(field = "custom_last_modification_date") Instant lastModificationDate,
        @ExportColumn(field = "fond", converterBean = "namedToStringConverter") String type,
        @ExportColumn(field = "d1003.a") String requester,
        @ExportColumn(field = "d2037.a") String provider,
        @ExportColumn(field = "d1001.a") String anchorProject,
        @ExportColumn(field = "d1005.a") String nearestProject,
        @ExportColumn(field = "d1006.a") String anchorProjectContract,
        @ExportColumn(field = "d2030.d") LocalDate date, //Datum uhrazení
        @ExportColumn(field = "d2071.c") BigDecimal amount //Skutečná cena
) implements ExportableRecord {
}
