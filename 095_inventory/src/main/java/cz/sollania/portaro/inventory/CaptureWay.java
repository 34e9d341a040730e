/*
 * Fixed set of ways a capture can be entered, each pairing a numeric id with a localized label.
 * CaptureEntity stores only this id, and CODEBOOK offers lookup over all constants.
 */
package cz.sollania.portaro.inventory;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum CaptureWay implements LabeledIdentified<Integer> {

    INVENTORY(0, Texts.ofNative("Načtením do revize")),
    RETURNING(1, Texts.ofNative("Vracením")),
    LOAD_FROM_FILE(2, Texts.ofNative("Načtením ze souboru"))
    ;

    /**
     * Built from values(), so a new constant is included automatically; ids must stay stable
     * because stored captures refer to a way only by its id.
     */
    public static final Codebook<CaptureWay, Integer> CODEBOOK = new StaticCodebook<>(CaptureWay.values());

    private final @NonNull Integer id;
    private final @NonNull Text text;

}
