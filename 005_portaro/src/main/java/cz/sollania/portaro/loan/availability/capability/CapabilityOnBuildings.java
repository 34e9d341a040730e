package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

/**
 * Schopnost vázaná na pobočky (budovy), na kterých ji lze využít. Dvě schopnosti jsou shodné, když
 * jsou stejného druhu a na stejných pobočkách.
 */
public abstract class CapabilityOnBuildings implements Capability {

    @NonNull private final List<Department> buildings;

    protected CapabilityOnBuildings(@NonNull List<Department> buildings) {
        this.buildings = new ArrayList<>(buildings);
    }

    public List<Department> getBuildings() {
        return buildings;
    }

    /**
     * Seřadí pobočky této schopnosti na místě.
     */
    public void sortDepartments(@NonNull Comparator<? super Department> comparator) {
        buildings.sort(comparator);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return buildings.equals(((CapabilityOnBuildings) o).buildings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), buildings);
    }

    @Override
    public String toString() {
        return getName() + " on " + buildings;
    }
}
