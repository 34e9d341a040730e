package cz.sollania.portaro.conversation;

import cz.sollania.portaro.commons.localization.Text;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Odpoved akce s pevnym typem odpovedi (podle nejz klient odpoved zpracuje), textem a priznakem,
 * zda je akce timto dokoncena.
 */
@Getter
@RequiredArgsConstructor
public class StaticActionResponseWithText implements ActionResponseWithText {

    @NonNull
    private final String responseType;

    @NonNull
    private final Text text;

    private final boolean finished;
}
