/*
 * Builds a new CAS ticket validator on each call. The protocol is the one configured for the given
 * department, and the validator is pointed at the given CAS server URL. A SAML 1.1 validator also
 * receives the service parameter name and a fixed tolerance.
 */
package cz.sollania.portaro.auth.cas;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.function.BiFunction;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apereo.cas.client.validation.Cas20ServiceTicketValidator;
import org.apereo.cas.client.validation.TicketValidator;

/**
 * Resolves a CAS ticket validator using given department and CAS server URL.
 *
 */
@RequiredArgsConstructor
public class TicketValidatorProtocolResolver implements BiFunction<Department, String, TicketValidator> {

	/**
	 * 3 × 60 × 60 × 1000 = 10,800,000 milliseconds, passed only to the SAML 1.1 validator.
	 */
	private static final int CAS_TICKET_VALIDATOR_TOLERANCE = 3 * 60 * 60 * 1000; // 3 hours

	@NonNull private final ContextualProvider<Department, @NonNull CasTicketValidatorProtocol> protocolProvider;
	@NonNull private final String casServiceParameterName;

	@Override
	public TicketValidator apply(Department currentDepartment, String casSystemUrl) {
		CasTicketValidatorProtocol protocol = protocolProvider.getOn(currentDepartment);
		// The switch expression must cover every enum constant, so adding a protocol without a
		// case here fails compilation.
		return switch (protocol) {
			case SAML11 -> new Saml11TicketValidator(casSystemUrl, casServiceParameterName, CAS_TICKET_VALIDATOR_TOLERANCE);
			// CAS 2.0 validation is configured with the server URL alone.
			case CAS20 -> new Cas20ServiceTicketValidator(casSystemUrl);
		};
	}
}
