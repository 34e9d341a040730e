package cz.sollania.portaro.commons.file;

import jakarta.validation.constraints.NotBlank;

import java.util.Optional;

import lombok.NonNull;

/**
 * @param mainName  nazev souboru bez pripony
 * @param extension pripona (bez tecky)
 */
public record ParsedFilename(@NotBlank @NonNull String mainName,
                             @NonNull Optional<@NotBlank String> extension) {

    /**
     * @see #parse(String, int)
     */
    public static ParsedFilename parse(
            @NonNull String filename) {
        // The default maximum extension length is 6 characters.
        return parse(filename, 6);
    }

    /**
     * Pro examplary filename = "a.b.c.jpg" vrati {mainName = "a.b.c", extension = "jpg"}.<br>
     * Pro examplary filename = "a" vrati {mainName = "a", extension = empty}.<br>
     *
     * @param maxExtensionLength maximalni delka pripony; delsi suffix se za priponu nepovazuje
     */
    public static ParsedFilename parse(
            @NonNull String filename,
            int maxExtensionLength) {
        // A name with no dot is all main name.
        if (!filename.contains(".")) {
            return new ParsedFilename(filename, Optional.empty());
        }
        // The last dot splits the name, so "a.b.c.jpg" keeps "a.b.c" as the main name.
        int lastIndexOfDot = filename.lastIndexOf(".");
        String suffixFromLastDot = filename.substring(lastIndexOfDot + 1);
        String mainName;
        String extension;
        // A suffix with a path separator, a space, or more than maxExtensionLength characters is
        // not an extension. For example, "data.backup1" (7 characters) stays whole with no
        // extension.
        if (suffixFromLastDot.contains("/")
                || suffixFromLastDot.contains("\\")
                || suffixFromLastDot.contains(" ")
                || suffixFromLastDot.length() > maxExtensionLength) { // 'soubor.jpg/' 'soubor.jpg\\' 'soubor.jpg ' 'soubor/jpg'
            mainName = filename; // nejedna se o extension
            extension = null;
        } else {
            mainName = filename.substring(0, lastIndexOfDot);
            extension = suffixFromLastDot;
        }
        return new ParsedFilename(mainName, Optional.ofNullable(extension));
    }

}
