/*
 * The fixed set of order states, each pairing a numeric id with a display text in the native
 * language. The ids are what order rows store as stateId, and CODEBOOK resolves them back to
 * constants.
 */
package cz.sollania.portaro.acquisition;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * With the OBJECT shape, Jackson writes each state as a JSON object with its properties, such as
 * id and text, instead of as the constant's name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor
public enum OrderState implements LabeledIdentified<Integer> {

    PENDING(0, Texts.ofNative("Nevyřízeno")),

    COMPLETED(1, Texts.ofNative("Vyřízeno")),

    CANCELED(2, Texts.ofNative("Zrušeno"));

    /**
     * Built from values(), so any new constant is included automatically; each constant needs its
     * own id.
     */
    public static final Codebook<OrderState, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    @Getter
    private final Integer id;

    @NonNull
    @Getter
    private final Text text;
}
