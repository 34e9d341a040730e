/*
 * Builds the ticket validator for one department and CAS server URL, choosing the implementation
 * from that department's configured protocol: SAML 1.1 or CAS 2.0.
 */
package cz.sollania.portaro.auth.cas;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.jasig.cas.client.validation.TicketValidator;

@RequiredArgsConstructor
public class TicketValidatorProtocolResolver implements BiFunction<Department, String, TicketValidator> {

    /**
     * Three hours in milliseconds, 3 × 3,600,000 = 10,800,000, which fits in an int; only the SAML
     * 1.1 validator receives it.
     */
    private static final int CAS_TICKET_VALIDATOR_TOLERANCE = (int) TimeUnit.HOURS.toMillis(3);

    @NonNull
    private final ContextualProvider<Department, @NonNull CasTicketValidatorProtocol> protocolProvider;

    @NonNull
    private final String casServiceParameterName;

    @Override
    public TicketValidator apply(Department currentDepartment, String casSystemUrl) {
        final CasTicketValidatorProtocol protocol = protocolProvider.getOn(currentDepartment);
        // The switch expression has no default, so every CasTicketValidatorProtocol constant needs
        // its own case here.
        return switch (protocol) {
            case SAML11 ->
                    new Saml11TicketValidator(casSystemUrl, casServiceParameterName, CAS_TICKET_VALIDATOR_TOLERANCE);
            // Built with the server URL only, with no tolerance or service parameter name.
            case CAS20 -> new Cas20ServiceTicketValidator(casSystemUrl);
        };
    }

}
