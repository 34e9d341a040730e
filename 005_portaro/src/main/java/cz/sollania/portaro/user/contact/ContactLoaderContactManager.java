package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Bere první kontakt daného druhu z kontaktů uživatele (v pořadí, v jakém je vrátí loader).
 */
@RequiredArgsConstructor
public class ContactLoaderContactManager implements ContactManager {

    @NonNull private final ContactLoader contactLoader;

    @Override
    public Optional<Email> getEmail(@NonNull BasicUser user) {
        return firstOfType(user, ContactType.EMAIL).map(Email::new);
    }

    @Override
    public Optional<String> getSmsPhone(@NonNull BasicUser user) {
        return firstOfType(user, ContactType.SMS_PHONE);
    }

    private Optional<String> firstOfType(@NonNull BasicUser user, @NonNull ContactType type) {
        return contactLoader.getAllByUserIds(List.of(user.getId())).getOrDefault(user.getId(), List.of()).stream()
                .filter(contact -> contact.getType() == type)
                .map(Contact::getValue)
                .findFirst();
    }
}
