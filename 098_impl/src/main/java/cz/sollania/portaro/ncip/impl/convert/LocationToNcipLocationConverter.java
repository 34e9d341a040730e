/*
 * Converts a location into an NCIP Location typed as "Permanent Location" with a single name
 * instance. The name text is the location's text localized through the department translator for
 * the given department and locale. The name level is fixed at 5.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ncip.schema.Location;
import cz.sollania.portaro.ncip.schema.LocationName;
import cz.sollania.portaro.ncip.schema.LocationNameInstance;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import java.beans.ConstructorProperties;
import java.math.BigInteger;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties("translator"))
public class LocationToNcipLocationConverter {
    
    /**
     * Passed to the location text's localize call, so the resulting name depends on both the
     * department and the locale.
     */
    @NonNull
    private final Translator<Department> translator;
    
    /**
     * The parameter is the internal location type, written fully qualified because the returned
     * Location is the NCIP schema class of the same name.
     */
    public Location convert(cz.sollania.portaro.location.Location location, Department currentDepartment, Locale locale) {
        Location ncipLocation = new Location();
        ncipLocation.setLocationType(new SchemeValuePair());
        ncipLocation.getLocationType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/locationtype/locationtype.scm");
        ncipLocation.getLocationType().setValue("Permanent Location");
        ncipLocation.setLocationName(new LocationName());
        LocationNameInstance locationNameInstance = new LocationNameInstance();
        locationNameInstance.setLocationNameLevel(new BigInteger(String.valueOf(5)));
        locationNameInstance.setLocationNameValue(location.getText().localize(translator, currentDepartment, locale));
        ncipLocation.getLocationName().getLocationNameInstance().add(locationNameInstance);
        return ncipLocation;
    }

}
