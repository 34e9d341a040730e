/*
 * User kind for software accounts, holding a required name and a web crawler flag. createNew gives
 * an unsaved one with an empty name and the flag set to false.
 */
package cz.sollania.portaro.user;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Uzivatel - software (radek tabulky software), napr. vyhledavaci robot.
 */
@Getter
@Setter
public class Software extends User implements NativeNamedUser {

    @NonNull private String name;
    @NonNull private Boolean webCrawler;

    public Software(@NonNull Integer id, @NonNull String name, @NonNull Boolean webCrawler) {
        super(id);
        this.name = name;
        this.webCrawler = webCrawler;
    }

    public static Software createNew() {
        return new Software(NEW_USER_ID, "", false);
    }

    @Override
    public @Nullable String getPrintableName() {
        // A blank name, such as the empty one from createNew, prints as null rather than as an
        // empty string.
        return name.isBlank() ? null : name;
    }
}
