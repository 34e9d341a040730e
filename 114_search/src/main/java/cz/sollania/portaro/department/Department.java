package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.object.Identified;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * Oddeleni (budova) knihovny; shodna podle id.
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Department implements Identified<Integer> {

    @EqualsAndHashCode.Include
    @NonNull Integer id;
    @NonNull String name;

    /**
     * Stand-in root department for work done outside any department (e.g. printing without a
     * current department).
     */
    public static Department testingRoot() {
        return new Department(0, "Testing root");
    }

    @Override
    public String toString() {
        return "Department " + id + " (" + name + ")";
    }
}
