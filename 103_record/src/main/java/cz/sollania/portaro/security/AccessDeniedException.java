package cz.sollania.portaro.security;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Uzivatel nema opravneni k akci; text je duvod pro uzivatele.
 */
public class AccessDeniedException extends RuntimeException implements UserFriendlyException {

    @Getter
    @NonNull
    private final Text text;

    public AccessDeniedException(@NonNull Text text) {
        super(text.toString());
        this.text = text;
    }

    public AccessDeniedException(String message, @NonNull Text text, Throwable cause) {
        super(message, cause);
        this.text = text;
    }

    /**
     * @throws AccessDeniedException pokud podminka neplati
     */
    public static void throwIfNot(boolean condition) throws AccessDeniedException {
        if (!condition) {
            throw new AccessDeniedException(Texts.ofMessageCoded("commons.AccessDenied"));
        }
    }

    /**
     * @throws AccessDeniedException se zpravou a textem pro uzivatele, pokud podminka neplati
     */
    public static void throwIfNot(boolean condition, String message, @NonNull Text text) throws AccessDeniedException {
        if (!condition) {
            throw new AccessDeniedException(message, text, null);
        }
    }
}
