/*
 * Guards the demand loader with permission checks that depend on which offers a query exposes,
 * then delegates with the tender id.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import static cz.sollania.portaro.pops.PopsSecurityActions.POPS_ALL_OFFERS_SHOW;
import static cz.sollania.portaro.pops.PopsSecurityActions.POPS_SUPPLIER_OFFERS_SHOW;

@AllArgsConstructor
public class DemandLoaderSecurityHelperImpl implements DemandLoaderSecurityHelper {

    @NonNull
    private final SecurityManager securityManager;
    @NonNull
    private final DemandLoader demandLoader;

    @Override
    public List<Demand> getAllByTenderWithoutOffers(Department ctx, UserAuthentication currentAuth, int tenderId) {
        // No offers are exposed, so no check is made here; tender access is checked by the
        // controller.
        return demandLoader.getAllByTenderWithoutOffers(tenderId);
    }

    @Override
    public List<Demand> getAllByTenderWithSupplierOffers(Department ctx, UserAuthentication currentAuth, int tenderId, User supplierCompany) {
        // Permission is checked against the supplier itself, and its rid is what the loader
        // filters offers by.
        securityManager.throwIfCannot(POPS_SUPPLIER_OFFERS_SHOW, currentAuth, ctx, supplierCompany);
        return demandLoader.getAllByTenderWithSupplierOffers(tenderId, supplierCompany.getRid());
    }

    @Override
    public List<Demand> getAllByTenderWithAllOffers(Department ctx, UserAuthentication currentAuth, int tenderId) {
        // Checked without a target object, so it depends only on the user and department, not on
        // the tender.
        securityManager.throwIfCannot(POPS_ALL_OFFERS_SHOW, currentAuth, ctx);
        return demandLoader.getAllWithAllOffers(tenderId);
    }
}
