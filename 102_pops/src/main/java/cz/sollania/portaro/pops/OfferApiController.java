/*
 * Exposes offers over HTTP under /api/offers: reading one offer, creating one from a form request,
 * and deleting one. Reading checks the show permission against the loaded offer. Creation
 * delegates to OfferCreator, which runs its checks and the save in a transaction. Deletion hands a
 * command to the deleter. Each handler receives the current department and authentication from the
 * web layer and forwards them, so permission checks run in that context.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpSession;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@AllArgsConstructor
@RequestMapping("/api/offers")
@ResponseBody
public class OfferApiController extends GenericApiController {

    @NonNull
    private final OfferLoader offerLoader;
    @NonNull
    private final Deleter<OfferDeletionCommand> offerDeleter;
    @NonNull
    private final Provider<@NonNull Currency> defaultCurrencyProvider;
    @NonNull
    private final OfferCreator offerCreator;
    @NonNull
    private final SecurityManager securityManager;

    @GetMapping("{id}")
    public Offer getById(@PathVariable("id") int offerId, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // The offer is loaded before the permission check because the check needs the offer
        // itself. A caller without POPS_OFFER_SHOW gets the exception instead of the body.
        Offer offer = offerLoader.getById(offerId);
        securityManager.throwIfCannot(
                PopsSecurityActions.POPS_OFFER_SHOW,
                currentAuth,
                currentDepartment,
                offer
        );
        return offer;
    }

    @PostMapping
    public Offer save(
            @RequestBody @ValidFormObject OfferRequest offerRequest,
            @CurrentDepartment Department currentDepartment,
            @ActiveUser User activeUser, UserAuthentication currentAuth, HttpSession session
    ) {
        // The authenticated user becomes the supplier representative. The price keeps only the
        // amount from the request and pairs it with the currency from the default currency
        // provider.
        Offer offer = offerCreator
                .create(
                        OfferCreationCommand.ofNewNow(
                                offerRequest.demandId(),
                                currentAuth.getAuthenticatedUser(),
                                offerRequest.quantity(),
                                new Price(offerRequest.price().amount(), defaultCurrencyProvider.get()),
                                offerRequest.note(),
                                currentDepartment,
                                currentAuth,
                                activeUser,
                                session
                        ),
                        offerRequest
                );
        // Returns the offer freshly loaded by id rather than the created instance, so the response
        // has the same shape and related objects as a later GET.
        return offerLoader.getById(offer.getId());
    }

    @DeleteMapping("{id}")
    public void delete(
            @PathVariable("id") int offerId,
            @ActiveUser User activeUser, @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth, HttpSession session
    ) {
        // All context for the deletion, including the session, travels in the command; this
        // handler makes no checks of its own.
        offerDeleter.delete(new OfferDeletionCommand(offerId, activeUser, currentDepartment, currentAuth, session));
    }
}
