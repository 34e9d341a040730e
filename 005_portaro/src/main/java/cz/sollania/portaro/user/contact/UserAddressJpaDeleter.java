/*
 * Deletes user addresses through two injected deleters: first the link row, then the address row
 * the link points to through fk_adresy.
 */
package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.object.repo.Deleter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Deletes the link (uziv_adresy) first and then the address (adresy) it points to.
 */
@RequiredArgsConstructor
public class UserAddressJpaDeleter implements UserAddressDeleter {

    @NonNull private final UserAddressLoader userAddressLoader;
    @NonNull private final Deleter<UserAddress> userAddressLinkDeleter;
    @NonNull private final Deleter<Address> addressDeleter;

    @Override
    public void delete(@NonNull UserAddress userAddress) {
        userAddressLinkDeleter.delete(userAddress);
        addressDeleter.delete(userAddress.address());
    }

    @Override
    public void deleteAllByUserId(@NonNull Integer userId) {
        // Loads the user's addresses first and then deletes each one in turn; a user without
        // addresses causes no deletes.
        userAddressLoader.getAllByUserId(userId).forEach(this::delete);
    }
}
