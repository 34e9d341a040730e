package cz.sollania.portaro.object;

/**
 * Uprava objektu libovolneho typu; objekty, ktere modifikator nezna, vraci beze zmeny.
 */
public interface DepartmentedObjectModifier extends TypedDepartmentedObjectModifier<Object> {
}
