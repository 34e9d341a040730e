package cz.sollania.portaro.user.contact;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * Nacita kontakty uzivatelu najednou pro vice uzivatelu.
 */
public interface ContactLoader {

    Map<Integer, List<Contact>> getAllByUserIds(@NonNull List<Integer> userIds);
}
