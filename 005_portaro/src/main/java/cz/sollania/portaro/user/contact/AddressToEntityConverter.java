/*
 * Turns an address into its database entity, field by field.
 */
package cz.sollania.portaro.user.contact;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Stateless, so one instance can be shared.
 */
public class AddressToEntityConverter implements Converter<Address, AddressEntity> {

    @Override
    public @NonNull AddressEntity convert(@NonNull Address address) {
        // The arguments follow the entity's field declaration order (id, street, city, postal
        // code, country id), because the Lombok all-args constructor takes its fields in that
        // order.
        return new AddressEntity(
                address.getId(),
                address.getStreet(),
                address.getCity(),
                address.getPostalCode(),
                address.getCountry() == null ? null : address.getCountry().getId());
    }
}
