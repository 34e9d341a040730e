package cz.sollania.portaro.record.export.exportable;

import lombok.NonNull;

/**
 * Názvy tabulek a sloupců exportu: odvozené z exportovaného typu a jeho složek (camelCase -> snake_case).
 */
public class ExportUtil {

    /**
     * Tabulka typu je jméno třídy v snake_case, např. Cost -> cost.
     */
    public static @NonNull String tableNameFromExportable(@NonNull Class<? extends ExportableRecord> type) {
        return toSnakeCase(type.getSimpleName());
    }

    public static @NonNull String toSnakeCase(@NonNull String camelCase) {
        return camelCase.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

}
