/*
 * Reports the caller's own authentication. The framework resolves the UserAuthentication for the
 * request, and an injected converter alone decides what the returned CurrentAuthResponse contains.
 * @Hidden keeps the endpoint out of the generated API docs.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/auth/current")
@ResponseBody
@RequiredArgsConstructor
public class CurrentAuthApiController extends GenericApiController {

	@NonNull
	private final Converter<UserAuthentication, CurrentAuthResponse> currentAuthToResponseConverter;

	/**
	 * Only GET is mapped here, unlike several sibling controllers that accept any method.
	 */
	@GetMapping
	public CurrentAuthResponse get(UserAuthentication currentAuth) {
		return currentAuthToResponseConverter.convert(currentAuth);
	}

}
