/*
 * Answers the SIP2 status request with a mostly fixed description of the server: protocol 2.00,
 * online, the current time, and which message types it supports. Only the renewal policy,
 * institution id and library name vary, each read from a department-scoped provider evaluated on
 * ctx; the other values are constants, so changing what terminals may use means editing the flags
 * here.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import com.ceridwen.circulation.sip2.types.enumerations.ProtocolVersion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerResponse;
import cz.sollania.portaro.sip2.server.impl.DepartmentedSip2Handler;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class StatusOperationHandler implements DepartmentedSip2Handler<Sip2StatusServerRequest, Sip2StatusServerResponse> {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> renewalEnabledProvider;

    @Override
    public void handle(
            @NonNull Sip2StatusServerRequest request,
            @NonNull Sip2StatusServerResponse response,
            @NonNull Department ctx,
            @NonNull Department terminalDepartment,
            @NonNull UserAuthentication currentAuth
    ) {
        // Current server time, sent so the terminal can align its clock.
        response.setDateTimeSync(Instant.now());
        response.setProtocolVersion(ProtocolVersion.VERSION_2_00);
        // Online, check-in, check-out and status updates are reported as allowed, while offline
        // operation is reported as not allowed.
        response.setOnlineStatus(true);
        response.setAcsRenewalPolicy(renewalEnabledProvider.getOn(ctx)); // Udává, zda je povoleno prodlužovat výpůjčky
        response.setCheckInOk(true);
        response.setCheckOutOk(true);
        response.setStatusUpdateOk(true);
        response.setOfflineOk(false);
        // Timeout period and retry count are fixed values sent to every terminal regardless of
        // department.
        response.setTimeoutPeriod(30);
        response.setRetriesAllowed(3);
        // Institution id and library name come from ctx, not from the terminal's department.
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setLibraryName(systemInstitutionProvider.getOn(ctx).name());
        // From here each flag tells the terminal whether the matching SIP2 message is supported:
        // patron status, check-out, check-in, SC/ACS status, patron information, end session, item
        // information, renew and renew all are; the rest are not.
        response.setPatronStatusRequest(true);
        response.setCheckOut(true);
        response.setCheckIn(true);
        response.setBlockPatron(false);
        response.setScAcsStatus(true);
        response.setRequestScAcsResend(false);
        response.setLogin(false);
        response.setPatronInformation(true);
        response.setEndPatronSession(true);
        response.setFeePaid(false);
        response.setItemInformation(true);
        response.setItemStatusUpdate(false);
        response.setPatronEnable(false);
        response.setHold(false);
        response.setRenew(true);
        response.setRenewAll(true);
        // Fixed screen text returned with every status response.
        response.setScreenMessage("Status Verbis OK");
    }
}
