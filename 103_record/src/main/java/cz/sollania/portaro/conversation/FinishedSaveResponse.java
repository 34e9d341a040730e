package cz.sollania.portaro.conversation;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import lombok.Getter;
import lombok.NonNull;

/**
 * Odpoved na dokoncene ulozeni, nesouci ulozeny objekt.
 */
@Getter
public class FinishedSaveResponse extends FinishedActionResponse {

    @NonNull
    private final Object savedObject;

    public FinishedSaveResponse(@NonNull Text text, @NonNull Object savedObject) {
        super(text);
        withResponseType("FinishedSaveResponse");
        this.savedObject = savedObject;
    }

    /**
     * Dokoncene ulozeni bez zvlastniho textu.
     */
    public static FinishedSaveResponse ok(@NonNull Object savedObject) {
        return new FinishedSaveResponse(Texts.ofEmpty(), savedObject);
    }

    /**
     * Dokoncene ulozeni s textem "Ulozeno".
     */
    public static FinishedSaveResponse saved(@NonNull Object savedObject) {
        return new FinishedSaveResponse(Texts.ofMessageCoded("commons.Ulozeno"), savedObject);
    }

    /**
     * Dokoncene smazani s textem "Smazano"; nese objekt, jak vypada po smazani.
     */
    public static FinishedSaveResponse deleted(@NonNull Object object) {
        return new FinishedSaveResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"), object);
    }
}
