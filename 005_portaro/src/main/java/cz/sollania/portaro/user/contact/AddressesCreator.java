package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Stores addresses as new rows (in their own transaction) and puts the ids of the stored rows on
 * the given addresses, so that links to them can be written.
 */
@RequiredArgsConstructor
public class AddressesCreator {

    @NonNull private final Provider<@NonNull Integer> addressIdGenerator;
    @NonNull private final Saver<List<Address>, List<Address>> addressesSaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    public List<Address> create(@NonNull List<Address> addresses) {
        if (addresses.isEmpty()) {
            return List.of();
        }
        // The ids are left to the database (the address entity's identity column): an entity with
        // a preset id would be merged, not inserted.
        addresses.forEach(address -> address.setId(null));
        List<Address> saved = transactionTemplate.execute(status -> addressesSaver.save(addresses));
        for (int i = 0; i < addresses.size(); i++) {
            addresses.get(i).setId(saved.get(i).getId());
        }
        return saved;
    }
}
