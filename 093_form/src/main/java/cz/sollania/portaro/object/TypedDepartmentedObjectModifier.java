package cz.sollania.portaro.object;

import cz.sollania.portaro.department.Department;

/**
 * Uprava objektu (napr. doplneni vychozich hodnot formulare) v kontextu oddeleni; vraci upraveny
 * objekt, ktery muze byt i novou instanci.
 */
public interface TypedDepartmentedObjectModifier<E> {

    E modify(E object, Department ctx);
}
