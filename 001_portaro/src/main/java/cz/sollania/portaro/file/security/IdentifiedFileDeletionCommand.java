package cz.sollania.portaro.file.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.security.crud.CommandWithAuth;

import lombok.NonNull;

/**
 * Smazání souboru jménem přihlášeného uživatele.
 */
public record IdentifiedFileDeletionCommand(
        @NonNull IdentifiedFile file,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx
) implements CommandWithAuth {}
