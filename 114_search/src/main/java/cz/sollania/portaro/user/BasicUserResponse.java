package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.object.Labeled;

import lombok.NonNull;

/**
 * Uzivatel pro klienta: id a text k zobrazeni (u uzivatele bez textu jeho id).
 */
public record BasicUserResponse(
        @NonNull Integer id,
        @NonNull Text text
) implements IdentifiedRecord<Integer> {

    public static BasicUserResponse map(@NonNull BasicUser source) {
        Text text = source instanceof Labeled labeled ? labeled.getText() : Texts.ofNative(String.valueOf(source.getId()));
        return new BasicUserResponse(source.getId(), text);
    }
}
