/*
 * An immutable client view of a Department. map copies each value one to one from the department's
 * getters. parentId and sigla may be null. exemplarable stays a boxed Boolean, while the other
 * four flags are primitives.
 */
package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.IdentifiedRecord;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Oddeleni pro klienta vcetne textu k zobrazeni (nazev v jazyce uzivatele), nadrazeneho oddeleni,
 * sigly, priznaku a stavu aktivace.
 */
public record DepartmentRichResponse(
        @NonNull Integer id,
        @NonNull String name,
        @NonNull Text text,
        @Nullable Integer parentId,
        @Nullable String sigla,
        @NonNull Boolean exemplarable,
        boolean online,
        boolean central,
        boolean active,
        boolean deleted
) implements IdentifiedRecord<Integer> {

    public static DepartmentRichResponse map(@NonNull Department source) {
        return new DepartmentRichResponse(source.getId(), source.getName(), source.getText(), source.getParentId(), source.getSigla(),
                source.getExemplarable(), source.isOnline(), source.isCentral(), source.isActive(), source.isDeleted());
    }
}
