package cz.sollania.portaro.auth.context;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

/**
 * Uprava objektu (napr. doplneni vychozich hodnot formulare) v kontextu oddeleni a prihlaseni;
 * vraci upraveny objekt, ktery muze byt i novou instanci.
 */
@FunctionalInterface
public interface TypedAuthenticatedContextualObjectModifier<E> {

    E modify(E object, Department ctx, UserAuthentication currentAuth);
}
