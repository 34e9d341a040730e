/*
 * Exposes LDAP login as a POST endpoint that takes a username and password for the current
 * department. Login and holding are delegated to LdapPasswordAuthenticator, and the endpoint
 * answers with the holder's current authentication, converted for the response.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.auth.stringpair.UsernamePasswordPairRequest;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpServletRequest;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@Slf4j
@RequestMapping(LdapAuthController.AUTH_ENDPOINT)
@FieldDefaults(makeFinal=true, level=AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class LdapAuthController extends GenericApiController {

	public static final String AUTH_ENDPOINT = "/api/auth/ldap";

    @NonNull LdapPasswordAuthenticator ldapPasswordAuthenticator;
	@NonNull AuthenticationHolder authenticationHolder;
	@NonNull Converter<UserAuthentication, CurrentAuthResponse> currentAuthToResponseConverter;

	@PostMapping
	public CurrentAuthResponse login(@RequestBody UsernamePasswordPairRequest request, @CurrentDepartment Department currentDepartment, HttpServletRequest httpRequest) {
		// Any failure, such as bad credentials or no matching local user, leaves this call as an
		// exception, so the conversion below runs only after a successful login has been added to
		// the holder.
		ldapPasswordAuthenticator.authenticateAndHold(request.getUsername(), request.getPassword(), currentDepartment, httpRequest);
		// Converts what the holder reports as current after the add, not the value returned by
		// authenticateAndHold.
		return currentAuthToResponseConverter.convert(authenticationHolder.getCurrentAuth());
	}
}
