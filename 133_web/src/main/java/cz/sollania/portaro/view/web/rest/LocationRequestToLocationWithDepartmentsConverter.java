/*
 * Maps a submitted LocationRequest to the LocationWithDepartments that the location saver stores.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.location.LocationImpl;
import cz.sollania.portaro.location.LocationWithDepartments;

import org.springframework.core.convert.converter.Converter;

public class LocationRequestToLocationWithDepartmentsConverter
	implements Converter<LocationRequest, LocationWithDepartments> {

	@Override
	public LocationWithDepartments convert(LocationRequest source) {
		// LocationImpl receives id, name, code, order in that sequence, unlike the record's
		// code-then-name order. Departments pass through unchanged, and confirmed is not carried
		// over.
		return new LocationWithDepartments(new LocationImpl(source.id(), source.name(), source.code(), source.order()), source.departments());
	}
}
