/*
 * Adapts a ceridwen ACSStatus message to the shared Sip2ServerResponse interface, so a handler can
 * fill in the status reply without touching the library type. Every setter writes straight through
 * to the wrapped message. Supported-message flags go to the object returned by
 * getSupportedMessages(), so the wrapped message is the only state. The dispatching driver creates
 * one instance per status call, passes it to the handler, and then reads the filled message back
 * through getMessage().
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.ACSStatus;
import com.ceridwen.circulation.sip2.types.enumerations.ProtocolVersion;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import java.time.Instant;
import java.util.Date;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Sip2StatusServerResponse implements Sip2ServerResponse<ACSStatus> {
    @Getter
    @NonNull
    private final ACSStatus message;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    /**
     * The boxed Integer and Boolean setters pass null straight through, leaving the meaning of a
     * missing value to the library message.
     */
    public void setTimeoutPeriod(Integer timeoutPeriod) {
        message.setTimeoutPeriod(timeoutPeriod);
    }

    public void setStatusUpdateOk(Boolean statusUpdateOk) {
        message.setStatusUpdateOk(statusUpdateOk);
    }

    public void setRetriesAllowed(Integer retriesAllowed) {
        message.setRetriesAllowed(retriesAllowed);
    }

    public void setAcsRenewalPolicy(Boolean acsRenewalPolicy) {
        message.setAcsRenewalPolicy(acsRenewalPolicy);
    }

    public void setProtocolVersion(ProtocolVersion protocolVersion) {
        message.setProtocolVersion(protocolVersion);
    }

    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

    public void setOnlineStatus(Boolean onlineStatus) {
        message.setOnlineStatus(onlineStatus);
    }

    public void setOfflineOk(Boolean offlineOk) {
        message.setOfflineOk(offlineOk);
    }

    public void setLibraryName(String libraryName) {
        message.setLibraryName(libraryName);
    }

    public void setInstitutionId(String institutionId) {
        message.setInstitutionId(institutionId);
    }

    /**
     * Date.from converts to epoch milliseconds, so a null instant throws NullPointerException and
     * one outside the range of Date throws IllegalArgumentException; sub-millisecond precision is
     * dropped.
     */
    public void setDateTimeSync(Instant dateTimeSync) {
        message.setDateTimeSync(Date.from(dateTimeSync));
    }

    public void setCheckOutOk(Boolean checkOutOk) {
        message.setCheckOutOk(checkOutOk);
    }

    public void setCheckInOk(Boolean checkInOk) {
        message.setCheckInOk(checkInOk);
    }

    /**
     * The flag setters from here on take primitive booleans, so they cannot pass null, and each
     * changes one entry of the supported-messages object without touching the others.
     */
    public void setPatronStatusRequest(boolean flag) {
        message.getSupportedMessages().setPatronStatusRequest(flag);
    }

    public void setCheckOut(boolean flag) {
        message.getSupportedMessages().setCheckOut(flag);
    }

    public void setCheckIn(boolean flag) {
        message.getSupportedMessages().setCheckIn(flag);
    }

    public void setBlockPatron(boolean flag) {
        message.getSupportedMessages().setBlockPatron(flag);
    }

    public void setScAcsStatus(boolean flag) {
        message.getSupportedMessages().setScAcsStatus(flag);
    }

    public void setRequestScAcsResend(boolean flag) {
        message.getSupportedMessages().setRequestScAcsResend(flag);
    }

    public void setLogin(boolean flag) {
        message.getSupportedMessages().setLogin(flag);
    }

    public void setPatronInformation(boolean flag) {
        message.getSupportedMessages().setPatronInformation(flag);
    }

    public void setEndPatronSession(boolean flag) {
        message.getSupportedMessages().setEndPatronSession(flag);
    }

    public void setFeePaid(boolean flag) {
        message.getSupportedMessages().setFeePaid(flag);
    }

    public void setItemInformation(boolean flag) {
        message.getSupportedMessages().setItemInformation(flag);
    }

    public void setItemStatusUpdate(boolean flag) {
        message.getSupportedMessages().setItemStatusUpdate(flag);
    }

    public void setPatronEnable(boolean flag) {
        message.getSupportedMessages().setPatronEnable(flag);
    }

    public void setHold(boolean flag) {
        message.getSupportedMessages().setHold(flag);
    }

    public void setRenew(boolean flag) {
        message.getSupportedMessages().setRenew(flag);
    }

    public void setRenewAll(boolean flag) {
        message.getSupportedMessages().setRenewAll(flag);
    }
}
