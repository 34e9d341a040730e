/*
 * Lists the two supported CAS ticket validation protocols and maps each constant's name to that
 * constant.
 */
package cz.sollania.portaro.auth.cas;

import java.util.HashMap;
import java.util.Map;

public enum CasTicketValidatorProtocol {
	SAML11,
	CAS20
	;

	/**
	 * Holds the same names as valueOf, but a lookup of an unknown name returns null instead of
	 * throwing.
	 */
	public static final Map<String, CasTicketValidatorProtocol> CONVERSION_TABLE;

	static {
		CONVERSION_TABLE = new HashMap<>();
		CONVERSION_TABLE.put("SAML11", SAML11);
		CONVERSION_TABLE.put("CAS20", CAS20);
	}
}
