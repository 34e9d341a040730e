package cz.sollania.portaro.location;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Location to the row of def_lokace; a new location has no id yet.
 */
public class LocationToEntityConverter implements Converter<Location, LocationEntity> {

    @Override
    public @NonNull LocationEntity convert(@NonNull Location source) {
        return new LocationEntity(source.getId(), source.getName(), source.getCode(), source.getOrder());
    }
}
