/*
 * Supplies the values of one attribute for a requesting entity, a target person and a department;
 * a list allows several values, and an empty list means no value.
 */
package cz.sollania.portaro.auth.saml2.idp.attribute;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.util.List;

import lombok.NonNull;

public interface AttributeValueProvider<VALUE_ITEM> {

    List<VALUE_ITEM> getValue(@NonNull String requesterEntityId,
                              @NonNull Person activeUser,
                              @NonNull Department ctx);

}
