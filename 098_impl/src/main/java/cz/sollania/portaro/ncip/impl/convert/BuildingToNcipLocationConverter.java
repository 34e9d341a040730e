/*
 * Builds an NCIP Location for a department, typed "Current Location" under the NCIP location-type
 * scheme. It carries a single name instance holding the department's text, localized through the
 * translator with the current department and locale as context. The department being described and
 * the context department can differ.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ncip.schema.Location;
import cz.sollania.portaro.ncip.schema.LocationName;
import cz.sollania.portaro.ncip.schema.LocationNameInstance;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import java.math.BigInteger;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BuildingToNcipLocationConverter {

    @NonNull private final Translator<Department> translator;

    public Location convert(Department department, Department currentDepartment, Locale locale) {

        final Location ncipBuilding = new Location();

        ncipBuilding.setLocationType(new SchemeValuePair());
        ncipBuilding.getLocationType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/locationtype/locationtype.scm");
        ncipBuilding.getLocationType().setValue("Current Location");

        ncipBuilding.setLocationName(new LocationName());
        LocationNameInstance buildingNameInstance = new LocationNameInstance();
        // Every department gets the fixed name level 4, and this is the only instance added, so
        // the location lists no other levels.
        buildingNameInstance.setLocationNameLevel(new BigInteger(String.valueOf(4)));
        // The text is localized for the caller's department and locale, not for the department
        // being described.
        buildingNameInstance.setLocationNameValue(department.getText().localize(translator, currentDepartment, locale));
        ncipBuilding.getLocationName().getLocationNameInstance().add(buildingNameInstance);

        return ncipBuilding;
    }

}
