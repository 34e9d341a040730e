/*
 * Converts a list of addresses to entities one by one.
 */
package cz.sollania.portaro.user.contact;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class AddressesToEntitiesConverter implements Converter<List<Address>, List<AddressEntity>> {

    /**
     * One stateless converter is reused for every element.
     */
    private final AddressToEntityConverter addressToEntityConverter = new AddressToEntityConverter();

    @Override
    public @NonNull List<AddressEntity> convert(@NonNull List<Address> addresses) {
        // Order and size are preserved, and empty input gives an empty list. Stream.toList returns
        // an unmodifiable list.
        return addresses.stream().map(addressToEntityConverter::convert).toList();
    }
}
