/*
 * Tells whether an exemplar is free at a given department by asking the exemplar availability
 * service for an anonymous user, so the answer does not depend on who is logged in.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Zda je exemplar volny, podle dostupnosti zjistene pro anonymniho uzivatele.
 */
@RequiredArgsConstructor
public class ServiceDelegatingExemplarFreeResolver implements ContextualFunction<Exemplar, Department, @NonNull Boolean> {

    @NonNull
    private final ExemplarAvailabilityService exemplarAvailabilityService;

    @Override
    public @NonNull Boolean getOn(Exemplar exemplar, Department ctx) {
        // A fresh anonymous auth supplies both the requester and the auth of the request.
        CurrentAuth anonymousAuth = CurrentAuth.createAsAnonymous();
        ExemplarAvailabilityRequest request = new ExemplarAvailabilityRequest(exemplar, anonymousAuth.getActiveUser(), ctx, anonymousAuth);
        return exemplarAvailabilityService.getExemplarAvailability(request).isFree();
    }
}
