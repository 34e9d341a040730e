/*
 * Answers a SIP2 status request by filling the response with server settings, the list of
 * supported message types, the current time and institution data for the context department. Apart
 * from the time and the two values looked up for ctx, every field is set to a constant.
 */
package cz.sollania.portaro.sip2.handler;

import com.ceridwen.circulation.sip2.types.enumerations.ProtocolVersion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.sip2.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.adapter.StatusSip2Request;
import cz.sollania.portaro.sip2.adapter.StatusSip2Response;

import java.beans.ConstructorProperties;
import java.util.Date;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor=@__(@ConstructorProperties({"institutionIdProvider","systemInstitutionProvider"})))
public class StatusOperationHandler implements DepartmentedSip2Handler<StatusSip2Request, StatusSip2Response> {

    /** Poskytovatel identifikace instituce. */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
    /** Poskytovatel systémové entity instituce. */
    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;

    @Override
    public void handle(@NonNull final StatusSip2Request request, @NonNull final StatusSip2Response response, @NonNull final Department ctx, @NonNull final Department terminalDepartment, @NonNull final UserAuthentication currentAuth) {
        // The sync time comes from the server clock on each call, so terminals get the time at
        // which this response was built.
        response.setDateTimeSync(new Date());
        response.setProtocolVersion(ProtocolVersion.VERSION_2_00);
        response.setOnlineStatus(true);
        response.setACSRenewalPolicy(false);
        response.setCheckInOk(true);
        response.setCheckOutOk(true);
        response.setStatusUpdateOk(true);
        response.setOfflineOk(false);
        // The timeout and retry limits are constants, so all terminals and departments are told
        // the same values.
        response.setTimeoutPeriod(30);
        response.setRetriesAllowed(3);
        // Both providers are queried for ctx on every call, so departments that share one server
        // can report different institution ids and library names.
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setLibraryName(systemInstitutionProvider.getOn(ctx).name());
        // The flags from here on tell the terminal which message types it may send: a true flag
        // tells terminals that this side accepts that message.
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
        // The screen message is fixed text and is the same for every department.
        response.setScreenMessage("Status Verbis OK");
    }

}
