/*
 * Wraps another StandardLoanRequestService and, before forwarding each request, stores the
 * requester's chosen building as a user preference. An order request saves its single desired
 * building, a reservation request saves its list of desired buildings, and any other request type
 * is forwarded without saving. Saving happens first and its failures are only logged, so the
 * wrapped service is called for every request either way.
 */
package cz.sollania.portaro.loan.request.form;

import cz.sollania.portaro.loan.request.StandardLoanRequest;
import cz.sollania.portaro.loan.request.StandardLoanRequestService;
import cz.sollania.portaro.loan.request.StandardOrderRequestImpl;
import cz.sollania.portaro.loan.request.StandardReservationRequestImpl;
import cz.sollania.portaro.user.prefs.UserPrefAccessor;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import static lombok.AccessLevel.PRIVATE;

/**
 * Proxy impl of {@link StandardLoanRequestService} which persists buildings user preferred
 * making orders or reservation.
 *
 */
@Slf4j
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = PRIVATE)
public class BuildingPreferenceSavingStandardLoanRequestServiceProxy implements StandardLoanRequestService {

    @NonNull
    StandardLoanRequestService target;

    @NonNull
    UserPrefAccessor userPrefAccessor;


    @Override
    public void sendRequest(final StandardLoanRequest loanRequest) {

        // Catching every exception here keeps a failure in the preference store from blocking the
        // actual loan request.
        try {

            // order request ...
            if (loanRequest instanceof StandardOrderRequestImpl) {

                userPrefAccessor.save(
                        UserPrefAccessor.DEFAULT_BUILDING_TO_ORDER_ON,
                        loanRequest.getRequester(),
                        ((StandardOrderRequestImpl) loanRequest).getDesiredBuilding()
                );

            // reservation request ...
            } else if (loanRequest instanceof StandardReservationRequestImpl) {

                // Unlike the order case, this reads the building list through the
                // StandardLoanRequest interface without a cast.
                userPrefAccessor.save(
                        UserPrefAccessor.DEFAULT_BUILDINGS_TO_RESERVE_ON,
                        loanRequest.getRequester(),
                        loanRequest.getDesiredBuildings()
                );
            }

        } catch (Exception e) {

            log.error("Error while saving user reservation/order buildings preference", e);
        }

        // call target ...
        target.sendRequest(loanRequest);
    }
}
