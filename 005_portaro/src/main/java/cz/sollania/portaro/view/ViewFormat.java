package cz.sollania.portaro.view;

import lombok.NonNull;

/**
 * Formát, ve kterém se položky (např. výsledky hledání) převádějí pro zobrazení.
 */
public record ViewFormat(@NonNull String format) {

    public static final ViewFormat STANDARD = new ViewFormat("standard");
    public static final ViewFormat TABLE_ROW = new ViewFormat("table-row");

    @Override
    public String toString() {
        return format;
    }
}
