package cz.sollania.portaro.conversation;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import lombok.Getter;
import lombok.NonNull;

/**
 * Odpoved na dokoncene ulozeni, nesouci ulozeny objekt.
 */
@Getter
public class FinishedSaveResponse<E> extends FinishedActionResponse {

    @NonNull
    private final E savedObject;

    public FinishedSaveResponse(@NonNull Text text, @NonNull E savedObject) {
        super(text);
        withResponseType("FinishedSaveResponse");
        this.savedObject = savedObject;
    }

    /**
     * Dokoncene ulozeni bez zvlastniho textu.
     */
    public static <E> FinishedSaveResponse<E> ok(@NonNull E savedObject) {
        return new FinishedSaveResponse<>(Texts.ofEmpty(), savedObject);
    }

    /**
     * Dokoncene ulozeni s textem "Ulozeno".
     */
    public static <E> FinishedSaveResponse<E> saved(@NonNull E savedObject) {
        return new FinishedSaveResponse<>(Texts.ofMessageCoded("commons.Ulozeno"), savedObject);
    }

    /**
     * Dokoncene smazani s textem "Smazano"; nese objekt, jak vypada po smazani.
     */
    public static <E> FinishedSaveResponse<E> deleted(@NonNull E object) {
        return new FinishedSaveResponse<>(Texts.ofMessageCoded("commons.HasBeenDeleted"), object);
    }
}
