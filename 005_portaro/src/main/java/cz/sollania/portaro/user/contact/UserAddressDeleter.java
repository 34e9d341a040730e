package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.object.repo.Deleter;

import lombok.NonNull;

/**
 * Removes addresses of users: the link of the user to the address together with the address.
 */
public interface UserAddressDeleter extends Deleter<UserAddress> {

    void deleteAllByUserId(@NonNull Integer userId);
}
