package cz.sollania.portaro.location;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;
import lombok.experimental.Delegate;

import org.jspecify.annotations.Nullable;

/**
 * A location together with the departments it belongs to (rows of def_pujc_lok); saved and
 * deleted as one unit.
 */
@Value
@NonFinal
public class LocationWithDepartments implements Location {

    @NonNull
    @Delegate(types = Location.class)
    Location location;

    @NonNull
    List<Department> departments;

    /**
     * The location form does not require departments: a location given none (null) belongs to no department.
     */
    public LocationWithDepartments(@NonNull Location location, @Nullable List<Department> departments) {
        this.location = location;
        this.departments = departments == null ? List.of() : departments;
    }

}
