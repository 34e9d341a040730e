/*
 * Returns the delayed-return penalty of the user named in the path. Before the penalty service is
 * called, the security manager checks that the caller may view that user in the current
 * department. The framework turns the path value into a User before the method runs.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.penalty.DelayedReturnPenalty;
import cz.sollania.portaro.loan.penalty.DelayedReturnPenaltyService;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class DelayedReturnPenaltyApiController extends GenericApiController {

	@NonNull
	private final DelayedReturnPenaltyService delayedReturnPenaltyService;

	@NonNull
	private final SecurityManager securityManager;

	/**
	 * The class-level mapping has no path, so this string is the whole route, and any HTTP method
	 * reaches it.
	 */
	@RequestMapping("/api/users/{user}/delayed-return-penalty")
	public DelayedReturnPenalty getDelayedReturnPenalty(@PathVariable("user") User user, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {

		// The check runs first, so the penalty is computed only when throwIfCannot returns
		// normally for USER_SHOW on this user, caller and department.
		securityManager.throwIfCannot(SecurityActions.USER_SHOW, currentAuth, currentDepartment, user);

		return delayedReturnPenaltyService.getDelayedReturnPenalty(user);
	}

}
