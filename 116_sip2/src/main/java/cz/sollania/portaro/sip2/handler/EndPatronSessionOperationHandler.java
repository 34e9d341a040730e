/*
 * Handles a SIP2 end-patron-session request. It copies the institution id and the patron
 * identifier into the response, then loads the patron for the context department, and only after
 * that marks the session as ended with a closing screen message.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sip2.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.adapter.EndPatronSessionSip2Request;
import cz.sollania.portaro.sip2.adapter.EndPatronSessionSip2Response;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class EndPatronSessionOperationHandler
        implements DepartmentedSip2Handler<EndPatronSessionSip2Request, EndPatronSessionSip2Response>
{
    @NonNull
    private final ContextualProvider<Department, @NonNull String> institutionIdProvider;

    @NonNull
    private final Sip2UserLoader sip2UserLoader;

    @Override
    public void handle(@NonNull EndPatronSessionSip2Request request,
                       @NonNull EndPatronSessionSip2Response response,
                       @NonNull Department ctx,
                       @NonNull Department terminalDepartment,
                       @NonNull UserAuthentication currentAuth)
    {
        // The flag starts as false, so if loading the patron throws, the later steps are skipped
        // and the response still says the session was not ended.
        response.setEndSession(false);

        // The institution id comes from the context department, not the terminal department, which
        // this handler does not use.
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setPatronIdentifier(request.getPatronIdentifier());

        // loading the patron verifies it exists before the session is ended
        sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);

        response.setEndSession(true);
        response.setScreenMessage("Konec");
    }
}
