/*
 * Gives the controller the same three tender demand queries as the loader, but takes the caller's
 * department and authentication so each query can enforce offer-visibility permissions before
 * loading.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.List;

public interface DemandLoaderSecurityHelper {

    List<Demand> getAllByTenderWithoutOffers(Department ctx, UserAuthentication currentAuth, int tenderId);

    List<Demand> getAllByTenderWithSupplierOffers(Department ctx, UserAuthentication currentAuth, int tenderId, User supplierCompany);

    List<Demand> getAllByTenderWithAllOffers(Department ctx, UserAuthentication currentAuth, int tenderId);
}
