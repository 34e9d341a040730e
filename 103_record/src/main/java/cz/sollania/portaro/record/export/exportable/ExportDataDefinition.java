package cz.sollania.portaro.record.export.exportable;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Sloupce jednoho exportovaného záznamu s jejich hodnotami, v pořadí složek typu.
 */
public record ExportDataDefinition(
        @NonNull List<ColumnDefinition> columnValuePairs
) {

    public record ColumnDefinition(
            @NonNull String column,
            @Nullable Object value
    ) {}

}
