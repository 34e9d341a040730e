/*
 * Answers a SIP2 end-patron-session request by echoing the institution id and patron identifier,
 * and confirms the session end once the patron has been found for the department.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sip2.server.adapter.Sip2EndPatronSessionServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2EndPatronSessionServerResponse;
import cz.sollania.portaro.sip2.server.impl.DepartmentedSip2Handler;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class EndPatronSessionOperationHandler implements DepartmentedSip2Handler<Sip2EndPatronSessionServerRequest, Sip2EndPatronSessionServerResponse> {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
    @NonNull
    private final Sip2UserLoader sip2UserLoader;

    @Override
    public void handle(@NonNull Sip2EndPatronSessionServerRequest request, @NonNull Sip2EndPatronSessionServerResponse response, @NonNull Department ctx, @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth) {
        // End-session starts false, so if the patron lookup throws, the response already set up
        // reads as not ended.
        response.setEndSession(false);
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setPatronIdentifier(request.getPatronIdentifier());
        // loads the patron only to verify that they exist
        sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);
        response.setEndSession(true);
        // The screen message is a fixed literal, not passed through a localizer.
        response.setScreenMessage("Konec");
    }
}
