/*
 * Records a completed CAS sign-in. The local user and department go to the generic success
 * authentication that carries authorities, and the validated CAS assertion is kept alongside.
 * CasLogouter recognises CAS sign-ins by this type.
 */
package cz.sollania.portaro.auth.cas;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.Getter;
import lombok.NonNull;

import org.apereo.cas.client.validation.Assertion;

public class CasSuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {

	@NonNull @Getter private final Assertion assertion;

	public CasSuccessAuthentication(@NonNull Assertion assertion, @NonNull User user, @NonNull Department ctx) {
		super(user, ctx);
		this.assertion = assertion;
	}
}
