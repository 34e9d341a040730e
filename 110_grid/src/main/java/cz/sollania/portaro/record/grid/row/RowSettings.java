package cz.sollania.portaro.record.grid.row;

import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;

/**
 * Nastaveni radku jednoho fondu tabulky: fond radku a id typu poli (sloupcu), ktere v nem lze mit.
 */
public record RowSettings(
        @NonNull Fond fond,
        @NonNull List<String> fieldTypeIds
) {}
