/*
 * Serves GET /api/tenders/{tender}/offering-states, giving a supplier company's offering progress
 * in a tender. The requested supplier must be an institution, and the current user must be that
 * institution or hold ROLE_ADMIN. The institution must also have the supplier role. If any of
 * these checks fails, the endpoint answers with an empty list instead of an error. Otherwise the
 * tender is loaded and the resolver's single state is returned as a one-element list.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.pops.Tender;
import cz.sollania.portaro.pops.TenderLoader;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.supplier.SupplierRole;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping(value = "/api/tenders/{tender}")
@ResponseBody
@RequiredArgsConstructor(onConstructor=@__(@ConstructorProperties({"tenderLoader", "offeringStateResolver"})))
public class OfferingStateApiController extends GenericApiController {

    @NonNull
    private final TenderLoader tenderLoader;

    @NonNull
    private final OfferingStateResolver offeringStateResolver;


    @GetMapping("offering-states")
    public List<OfferingState> getOfferingStates(@PathVariable("tender") int tenderId, @RequestParam("supplier") User supplierCompanyUser, UserAuthentication currentAuth) {
        // Users that are not institutions get an empty list; the pattern variable is used by the
        // checks below.
        if (!(supplierCompanyUser instanceof Institution supplierCompany))
            return List.of();

        if (!currentAuth.getActiveUser().equals(supplierCompany) && !currentAuth.getRole().contains("ROLE_ADMIN"))
            return List.of();

        // This check must stay, because OfferingStateResolver asserts the supplier role and would
        // otherwise throw IllegalStateException.
        if (!supplierCompany.hasRole(SupplierRole.class))
            return List.of();

        Tender tender = tenderLoader.getById(tenderId);
        OfferingState validationResult = offeringStateResolver.getState(tender, supplierCompany);
        return List.of(validationResult);
    }

}
