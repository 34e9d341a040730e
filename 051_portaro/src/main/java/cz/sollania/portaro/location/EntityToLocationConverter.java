/*
 * Builds a LocationImpl from a def_lokace row, copying id, name, code and order unchanged.
 */
package cz.sollania.portaro.location;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Row of def_lokace to location.
 */
public class EntityToLocationConverter implements Converter<LocationEntity, Location> {

    @Override
    public @NonNull Location convert(@NonNull LocationEntity source) {
        return new LocationImpl(source.getId(), source.getName(), source.getCode(), source.getOrder());
    }
}
