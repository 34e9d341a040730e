/*
 * Abstraction for fetching every property one user has for one service.
 */
package cz.sollania.portaro.auth.saml2.idp.prop;

import java.util.List;

public interface UserServicePropertyLoader {

  List<UserServiceProperty> getAllByServiceAndUserId(String service,
                                                     Integer userId);

}
