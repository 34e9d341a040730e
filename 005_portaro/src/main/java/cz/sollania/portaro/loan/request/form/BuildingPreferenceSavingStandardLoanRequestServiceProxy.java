/*
 * Wraps another StandardLoanRequestService and, before forwarding each request to it, stores the
 * requester's chosen building as a user preference. Orders store their single desired building and
 * reservations store their list of desired buildings. Other request types pass through without any
 * saving. An exception while saving is logged and swallowed, so it does not stop the request from
 * being forwarded.
 */
package cz.sollania.portaro.loan.request.form;

import cz.sollania.portaro.loan.request.StandardLoanRequest;
import cz.sollania.portaro.loan.request.StandardLoanRequestService;
import cz.sollania.portaro.loan.request.StandardOrderRequestImpl;
import cz.sollania.portaro.loan.request.StandardReservationRequestImpl;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class BuildingPreferenceSavingStandardLoanRequestServiceProxy implements StandardLoanRequestService {

	@NonNull
	private final StandardLoanRequestService target;
	@NonNull
	private final UserPrefAccessor userPrefAccessor;

	@Override
	// kvuli ukladani preferenci v try
	@SuppressWarnings("squid:S2221")
	public void sendRequest(StandardLoanRequest loanRequest) {
		try {
			if (loanRequest instanceof StandardOrderRequestImpl) {
				userPrefAccessor.save(UserPrefAccessor.DEFAULT_BUILDING_TO_ORDER_ON, loanRequest.getRequester(), ((StandardOrderRequestImpl) loanRequest).getDesiredBuilding());
			} else if (loanRequest instanceof StandardReservationRequestImpl) {
				userPrefAccessor.save(UserPrefAccessor.DEFAULT_BUILDINGS_TO_RESERVE_ON, loanRequest.getRequester(), loanRequest.getDesiredBuildings());
			}
		} catch (Exception e) {
			log.error("Error while saving user reservation/order buildings preference", e);
		}
		// Forwarding happens after the save, so a preference can already be stored even if the
		// wrapped service then throws.
		target.sendRequest(loanRequest);
	}
}
