/*
 * Maps a location request onto a location paired with its departments.
 */
package cz.sollania.portaro.view.web.rest.placement;

import cz.sollania.portaro.location.LocationImpl;
import cz.sollania.portaro.location.LocationWithDepartments;

import org.springframework.core.convert.converter.Converter;

public class LocationRequestToLocationWithDepartmentsConverter implements Converter<LocationRequest, LocationWithDepartments> {

    @Override
    public LocationWithDepartments convert(LocationRequest source) {
        // LocationImpl takes name before code, the reverse of the request's order. The departments
        // list is passed on as it is.
        return new LocationWithDepartments(
                new LocationImpl(source.id(), source.name(), source.code(), source.order()),
                source.departments());
    }
}
