/*
 * Carries a CAS service ticket through authentication by reusing Spring's username-password token,
 * with the ticket in the credentials slot. It adds the department whose CAS settings apply and the
 * service URL that the ticket must be validated against.
 */
package cz.sollania.portaro.auth.cas;

import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

/**
 * Request for authentication using CAS.
 *
 */
public class CasAuthenticationRequest extends UsernamePasswordAuthenticationToken implements AuthenticationRequest<String> {

	@NonNull @Getter private final Department department;
	@NonNull @Getter private final String serviceUrl;

	public CasAuthenticationRequest(@NonNull Object principal,
									@NonNull String ticket,
									@NonNull Department department,
									@NonNull String serviceUrl) {
		super(principal, ticket);
		this.department = department;
		this.serviceUrl = serviceUrl;
	}

	@Override
	public String getCredentials() {
		return (String)super.getCredentials();
	}

	/**
	 * Returns the same value as getCredentials; the cast holds because the constructor accepts the
	 * ticket only as a String.
	 */
	public String getTicket() {
		return (String)super.getCredentials();
	}
}
