package cz.sollania.portaro.record.grid.row;

import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondInheritanceLoader;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Nastaveni radku tabulky fondu: jeden radek pro kazdy povoleny fond, ktery fond zahrnuje (on sam,
 * zahrnute a podrazene fondy), v hierarchickem poradi fondu, s typy poli daneho fondu.
 */
@RequiredArgsConstructor
public class RowSettingsGenerator {

    @NonNull private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;
    @NonNull private final FondInheritanceLoader enabledFondInheritanceLoader;
    @NonNull private final FieldTypesByFondLoader fieldTypesByFondLoader;

    public List<RowSettings> generate(@NonNull Fond fond) {
        List<Fond> rowFonds = enabledIncludableFondsExpander.apply(fond);
        return enabledFondInheritanceLoader.getAllHierarchicallySorted().stream()
                .filter(rowFonds::contains)
                .map(rowFond -> new RowSettings(rowFond, fieldTypesByFondLoader.getTopfieldTypesByFond(rowFond).stream()
                        .map(EditableFieldType::getId)
                        .toList()))
                .toList();
    }
}
