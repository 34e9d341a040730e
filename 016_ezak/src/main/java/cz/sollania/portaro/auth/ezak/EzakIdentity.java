/*
 * Immutable holder that groups the user, company and permissions parts of an E-ZAK response
 * identity.
 */
package cz.sollania.portaro.auth.ezak;

import lombok.Getter;

@Getter
public class EzakIdentity {
	private EzakUser user;
	private EzakCompany company;
	private Permissions permissions;

	public EzakIdentity(EzakUser user, EzakCompany company, Permissions permissions){
		this.user = user;
		this.company = company;
		this.permissions = permissions;
	}
}
