package cz.sollania.portaro.conversation;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import lombok.Getter;
import lombok.NonNull;

/**
 * Odpoved na dokoncenou akci s textem pro uzivatele.
 */
@Getter
public class FinishedActionResponse implements ActionResponseWithText {

    @NonNull
    private String responseType = "FinishedActionResponse";

    @NonNull
    private final Text text;

    private final boolean finished = true;

    public FinishedActionResponse(@NonNull Text text) {
        this.text = text;
    }

    /**
     * Dokoncena akce bez zvlastniho textu.
     */
    public static FinishedActionResponse ok() {
        return new FinishedActionResponse(Texts.ofEmpty());
    }

    /**
     * Pro potomky, kteri klientovi nesou dalsi data pod vlastnim typem odpovedi.
     */
    protected FinishedActionResponse withResponseType(@NonNull String responseType) {
        this.responseType = responseType;
        return this;
    }
}
