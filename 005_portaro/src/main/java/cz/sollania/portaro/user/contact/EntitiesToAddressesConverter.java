/*
 * Converts saved address entities into Address values one by one, in list order, copying the id,
 * street, city and postal code as they are.
 */
package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.geo.Country;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Saved address rows back to addresses; an unknown country id gives no country.
 */
public class EntitiesToAddressesConverter implements Converter<List<AddressEntity>, List<Address>> {

    @Override
    public @NonNull List<Address> convert(@NonNull List<AddressEntity> entities) {
        // A null country id skips the codebook lookup, and an id the codebook does not know also
        // gives a null country instead of an error.
        return entities.stream()
                .map(entity -> new Address(
                        entity.getId(),
                        entity.getStreet(),
                        entity.getCity(),
                        entity.getPostalCode(),
                        entity.getCountryId() == null ? null : Country.CODEBOOK.findById(entity.getCountryId()).orElse(null)))
                .toList();
    }
}
