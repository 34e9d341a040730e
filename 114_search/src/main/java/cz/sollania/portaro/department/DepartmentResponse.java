package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.IdentifiedRecord;

import lombok.NonNull;

/**
 * Oddeleni pro klienta: id, nazev a text k zobrazeni (nazev v jazyce uzivatele).
 */
public record DepartmentResponse(
        @NonNull Integer id,
        @NonNull String name,
        @NonNull Text text
) implements IdentifiedRecord<Integer> {

    public static DepartmentResponse map(@NonNull Department source) {
        return new DepartmentResponse(source.getId(), source.getName(), source.getText());
    }
}
