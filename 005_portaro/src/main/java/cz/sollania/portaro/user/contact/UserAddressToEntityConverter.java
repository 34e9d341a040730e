/*
 * Converts a user address into its link entity for saving, keeping the link id, the address's id
 * and both flags; the source and the address fields are not carried over.
 */
package cz.sollania.portaro.user.contact;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class UserAddressToEntityConverter implements Converter<UserAddress, UserAddressEntity> {

    @Override
    public @NonNull UserAddressEntity convert(@NonNull UserAddress userAddress) {
        return new UserAddressEntity(userAddress.id(), userAddress.address().getId(), userAddress.permanent(), userAddress.mailing());
    }
}
