/*
 * Declares how one attribute, chosen by its SAML name, is produced for a basic user, the
 * requesting entity id and the department.
 */
package cz.sollania.portaro.auth.saml2.idp.attribute;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

public interface CurrentAuthSaml2AttributesGenerator {

    NamedAttribute getNamedAttribute(@NonNull Saml2AttributeName attributeName,
                                     @NonNull String requesterEntityId,
                                     @NonNull BasicUser targetBasicUser,
                                     @NonNull Department ctx);

}
