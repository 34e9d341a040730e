/*
 * Lists the states a match can have, each with an explicit numeric id and a native label.
 * MatchEntity stores that id as matchStateId, and CODEBOOK finds the constant by it. Because the
 * ids are given rather than taken from the ordinal, reordering constants keeps stored rows valid,
 * but changing a number does not. Lombok builds the two-argument constructor from the fields.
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
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor
public enum MatchState implements LabeledIdentified<Integer> {

    NOT_FOUND(0, Texts.ofNative("Nenalezeno")),
    FOUND(1, Texts.ofNative("Nalezeno")),
    LENDED(2, Texts.ofNative("Vypůjčeno")),
    DECREASED(3, Texts.ofNative("Zúbytkováno (kvůli nenalezení při revizi)")),
    MANUALLY_EDITED(4, Texts.ofNative("Ručně opraveno")),
    IN_EXCHANGE_FOND(5, Texts.ofNative("Ve výměnném fondu"));

    public static final Codebook<MatchState, Integer> CODEBOOK = new StaticCodebook<>(values());

    @NonNull
    Integer id;
    @NonNull
    Text text;

}
