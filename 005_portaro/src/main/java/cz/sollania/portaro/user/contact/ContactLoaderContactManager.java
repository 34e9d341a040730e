package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.relation.RelationType;
import cz.sollania.portaro.user.relation.UserRelationLoader;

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
    @NonNull private final UserRelationLoader userRelationLoader;

    /**
     * A represented user without an e-mail of his own (e.g. a child) is mailed at the e-mail of his
     * representer, as the password reset offers him at the representer's e-mail.
     */
    @Override
    public Optional<Email> getEmail(@NonNull BasicUser user) {
        return firstOfType(user, ContactType.EMAIL)
                .or(() -> userRelationLoader.getAllByUser(user).stream()
                        .filter(relation -> relation.getRelationType() == RelationType.SOURCE_IS_REPRESENTED_BY_TARGET && relation.getSource().getId().equals(user.getId()))
                        .flatMap(relation -> firstOfType(relation.getTarget(), ContactType.EMAIL).stream())
                        .findFirst())
                .map(Email::new);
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
