package cz.sollania.portaro.formconfig.valueeditor;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Hodnoty, ktere lze vybrat v editoru vlastnosti formulare, podle formulare, oddeleni a
 * prihlaseneho uzivatele.
 */
@FunctionalInterface
public interface AuthenticatedAcceptableValuesResolver<FORM, V> {

    List<V> resolveAcceptableValues(FORM formObject, Department ctx, UserAuthentication currentAuth);
}
