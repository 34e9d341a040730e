/*
 * Fills a SIP2 status response with canned values for testing, ignoring the request, so every call
 * produces the same answer. Every supported-message flag it sets is true, the clock and protocol
 * fields get fixed values, and every status flag except offline operation is true.
 */
package cz.sollania.portaro.sip2.server.testing;

import com.ceridwen.circulation.sip2.types.enumerations.ProtocolVersion;

import cz.sollania.portaro.sip2.server.Sip2Handler;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerResponse;

import java.time.Instant;

import lombok.NonNull;

public class MockStatusHandler implements Sip2Handler<Sip2StatusServerRequest, Sip2StatusServerResponse> {

    @Override
    public void handle(@NonNull Sip2StatusServerRequest request, @NonNull Sip2StatusServerResponse response) {
        // Advertises support for each listed message type by setting its flag to true.
        response.setBlockPatron(true);
        response.setCheckIn(true);
        response.setCheckOut(true);
        response.setAcsRenewalPolicy(true);
        response.setEndPatronSession(true);
        response.setFeePaid(true);
        response.setHold(true);
        response.setItemInformation(true);
        response.setItemStatusUpdate(true);
        response.setLogin(true);
        response.setPatronEnable(true);
        response.setPatronInformation(true);
        response.setPatronStatusRequest(true);
        response.setRenew(true);
        response.setRenewAll(true);
        response.setRequestScAcsResend(true);
        response.setScAcsStatus(true);
        
        // A fixed instant rather than the current clock keeps the response identical across calls.
        response.setDateTimeSync(Instant.parse("2021-11-18T13:12:00Z"));
        response.setProtocolVersion(ProtocolVersion.VERSION_2_00);
        response.setRetriesAllowed(999);
        response.setTimeoutPeriod(999);
        
        response.setOnlineStatus(true);
        response.setCheckInOk(true);
        response.setCheckOutOk(true);
        // Offline operation is the only status flag this handler leaves false.
        response.setOfflineOk(false);
        response.setStatusUpdateOk(true);
    }

}
