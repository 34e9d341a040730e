package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.user.BasicUser;

import java.util.Optional;

import lombok.NonNull;

/**
 * Kontakty uživatele, kterými mu lze něco poslat.
 */
public interface ContactManager {

    Optional<Email> getEmail(@NonNull BasicUser user);

    Optional<String> getSmsPhone(@NonNull BasicUser user);
}
