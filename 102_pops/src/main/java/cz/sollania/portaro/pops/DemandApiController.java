/*
 * Serves a tender's demands over HTTP as response objects. A request first loads the tender and
 * checks that the caller may show it. It then picks one of three loading paths by the offers scope
 * parameter, each delegated to the security helper, which adds its own offer-visibility checks.
 * Each loaded demand is finally mapped to a response, with its record converted to a viewable form
 * for the caller's department and locale.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@AllArgsConstructor
@RequestMapping("/api/demands")
@ResponseBody
public class DemandApiController extends GenericApiController {

    /**
     * These are the accepted values of the offersScope request parameter; any other value fails in
     * getDemands.
     */
    public static final String OFFERS_SCOPE_NONE = "none";
    public static final String OFFERS_SCOPE_SINGLE_SUPPLIER = "single-supplier";
    public static final String OFFERS_SCOPE_ALL_SUPPLIERS = "all-suppliers";

    @NonNull
    private final SecurityManager securityManager;
    @NonNull
    private final DemandLoaderSecurityHelper demandLoaderSecurityHelper;
    @NonNull
    private final TenderLoader tenderLoader;
    @NonNull
    private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableItemsConverter;

    @GetMapping
    public List<DemandResponse> getAllByTender(@RequestParam(value = "tender") int tenderId,
                                               @RequestParam(value = "offersScope") String offersScope,
                                               @RequestParam(value = "offersSupplier") Optional<User> offersSupplier,
                                               @CurrentDepartment Department ctx,
                                               UserAuthentication currentAuth,
                                               Locale locale) {
        var tender = tenderLoader.getById(tenderId);
        // Checked before any demand loading, so a caller without tender access gets no data and
        // triggers no offer-permission checks.
        securityManager.throwIfCannot(PopsSecurityActions.POPS_TENDER_SHOW, currentAuth, ctx, tender);

        var demands = getDemands(tenderId, offersScope, offersSupplier, ctx, currentAuth);

        return ListUtil.convertStrict(demands,
                demand -> mapDemandToResponse(currentAuth, ctx, locale, demand));
    }

    private List<Demand> getDemands(int tenderId, String offersScope, Optional<User> offersSupplier, Department ctx, UserAuthentication currentAuth) {
        return switch (offersScope) {
            case OFFERS_SCOPE_NONE -> demandLoaderSecurityHelper.getAllByTenderWithoutOffers(ctx, currentAuth, tenderId);
            // Only this scope needs a supplier; a missing offersSupplier parameter fails with
            // IllegalArgumentException before the helper is called.
            case OFFERS_SCOPE_SINGLE_SUPPLIER -> demandLoaderSecurityHelper.getAllByTenderWithSupplierOffers(ctx, currentAuth, tenderId,
                    offersSupplier.orElseThrow(() -> new IllegalArgumentException("Supplier is required when offers scope is supplier")));
            case OFFERS_SCOPE_ALL_SUPPLIERS -> demandLoaderSecurityHelper.getAllByTenderWithAllOffers(ctx, currentAuth, tenderId);
            // Unknown scope strings, such as "supplier", end in IllegalStateException rather than
            // falling back to a default scope.
            default -> throw new IllegalStateException("Unexpected offersScope value: " + offersScope);
        };
    }

    /**
     * Id, label, volume, quantity and form are copied directly; the supply deadline comes from
     * Demand's computation against its tender, and only the record is converted per user,
     * department and locale.
     */
    private DemandResponse mapDemandToResponse(@NonNull UserAuthentication currentAuth, Department ctx, Locale locale, Demand source) {
        return new DemandResponse(source.getId(),
                source.getText(),
                recordsToViewableItemsConverter.convertSingle(source.getDocument(), currentAuth, ctx, locale),
                source.getVolume(),
                source.getDesiredQuantity(),
                source.isElectronicForm(),
                source.getSupplyDeadline(),
                source.getOffers());
    }
}
