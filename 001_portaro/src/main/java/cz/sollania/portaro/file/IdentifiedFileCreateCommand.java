package cz.sollania.portaro.file;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.directory.Directory;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Vytvoření nového souboru z dat v paměti jménem přihlášeného uživatele, volitelně v adresáři.
 */
@With
public record IdentifiedFileCreateCommand(
        @NonNull String filename,
        byte @NonNull [] data,
        @Nullable Integer creatorId,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx,
        @Nullable Directory directory
) {

    /**
     * Nový soubor bez adresáře; jméno souboru je i jeho názvem.
     */
    public static IdentifiedFileCreateCommand ofNewByNameAndData(@NonNull String filename, byte @NonNull [] data, @Nullable Integer creatorId, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        return new IdentifiedFileCreateCommand(filename, data, creatorId, currentAuth, ctx, null);
    }
}
