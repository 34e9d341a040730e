package cz.sollania.portaro.record.export.exportable;

import java.util.List;

import lombok.NonNull;

/**
 * Záznamy převedené na exportovatelný typ, které patří do jedné tabulky.
 */
public record ExportableResult(
        @NonNull String table,
        @NonNull List<ExportableRecord> exportableRecords
) {}
