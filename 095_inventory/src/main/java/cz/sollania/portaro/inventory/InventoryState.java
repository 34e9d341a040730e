/*
 * Lists the three phases that Inventory.getState can return, each with a native label. The
 * constructor sets each id to the constant's name, so renaming a constant changes its id as seen
 * through CODEBOOK. It also changes the id in JSON, where the OBJECT shape writes the getters'
 * values instead of the bare name.
 */
package cz.sollania.portaro.inventory;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum InventoryState implements LabeledIdentified<String> {

    CREATED(Texts.ofNative("Vytvořená")),
    OPENED(Texts.ofNative("Otevřená")),
    CLOSED(Texts.ofNative("Uzavřená"));

    public static final Codebook<InventoryState, String> CODEBOOK = new StaticCodebook<>(values());

    @NonNull
    String id;
    @NonNull
    Text text;

    InventoryState(@NonNull final Text text) {
        this.id = this.name();
        this.text = text;
    }

}
