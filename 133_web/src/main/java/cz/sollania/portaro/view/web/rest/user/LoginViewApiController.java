/*
 * Returns the login view for the department the request runs in. The provider is contextual, so
 * different departments can receive different LoginView objects from the same endpoint.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.view.domain.LoginView;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/login-view")
@ResponseBody
@RequiredArgsConstructor
public class LoginViewApiController extends GenericApiController {

	@NonNull
	private final ContextualProvider<Department, LoginView> loginViewDepartmentedProvider;

	@GetMapping
	public LoginView loginView(@CurrentDepartment Department department) {

		return loginViewDepartmentedProvider.getOn(department);
	}

}
