/*
 * Wraps a library ACSStatus message so handler code can describe the server's state and
 * capabilities in reply to a status request. The setters fall into two groups. The first writes
 * single fields of the message, such as the timeout, retry count, library name and clock sync
 * time. The second, starting at setPatronStatusRequest, sets one flag each in the
 * supported-messages block returned by message.getSupportedMessages(). Nothing besides the message
 * is stored, so the setters can be called in any order.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.ACSStatus;
import com.ceridwen.circulation.sip2.types.enumerations.ProtocolVersion;

import cz.sollania.portaro.sip2.Sip2Response;

import java.util.Date;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class StatusSip2Response implements Sip2Response<ACSStatus> {

    @NonNull
    @Getter
    private final ACSStatus message;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    /**
     * The boxed Integer and Boolean parameters in this first group let null be forwarded to the
     * library unchanged.
     */
    @SuppressWarnings("unused")
    public void setTimeoutPeriod(Integer timeoutPeriod) {
        message.setTimeoutPeriod(timeoutPeriod);
    }

    @SuppressWarnings("unused")
    public void setStatusUpdateOk(Boolean statusUpdateOk) {
        message.setStatusUpdateOk(statusUpdateOk);
    }

    @SuppressWarnings("unused")
    public void setRetriesAllowed(Integer retriesAllowed) {
        message.setRetriesAllowed(retriesAllowed);
    }

    /**
     * The public name uses upper-case ACS, while the library setter it calls is
     * setAcsRenewalPolicy, so callers must use this class's spelling.
     */
    @SuppressWarnings("unused")
    public void setACSRenewalPolicy(Boolean acsRenewalPolicy) {
        message.setAcsRenewalPolicy(acsRenewalPolicy);
    }

    @SuppressWarnings("unused")
    public void setProtocolVersion(ProtocolVersion protocolVersion) {
        message.setProtocolVersion(protocolVersion);
    }

    @SuppressWarnings("unused")
    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

    @SuppressWarnings("unused")
    public void setOnlineStatus(Boolean onlineStatus) {
        message.setOnlineStatus(onlineStatus);
    }

    @SuppressWarnings("unused")
    public void setOfflineOk(Boolean offlineOk) {
        message.setOfflineOk(offlineOk);
    }

    public void setLibraryName(String libraryName) {
        message.setLibraryName(libraryName);
    }

    @SuppressWarnings("unused")
    public void setInstitutionId(String institutionId) {
        message.setInstitutionId(institutionId);
    }

    /**
     * Unlike RenewSip2Response.setDueDate, the time arrives as a java.util.Date and is handed to
     * the library without any formatting in this class.
     */
    public void setDateTimeSync(Date dateTimeSync) {
        message.setDateTimeSync(dateTimeSync);
    }

    @SuppressWarnings("unused")
    public void setCheckOutOk(Boolean checkOutOk) {
        message.setCheckOutOk(checkOutOk);
    }

    @SuppressWarnings("unused")
    public void setCheckInOk(Boolean checkInOk) {
        message.setCheckInOk(checkInOk);
    }

    /**
     * The supported-message flags start here. Each one writes to the object from
     * getSupportedMessages() instead of to the message itself, and takes a primitive boolean, so
     * null is not accepted. A flag that is never set keeps whatever default that object has.
     */
    public void setPatronStatusRequest(boolean flag) {
        message.getSupportedMessages().setPatronStatusRequest(flag);
    }

    @SuppressWarnings("unused")
    public void setCheckOut(boolean flag) {
        message.getSupportedMessages().setCheckOut(flag);
    }

    @SuppressWarnings("unused")
    public void setCheckIn(boolean flag) {
        message.getSupportedMessages().setCheckIn(flag);
    }

    @SuppressWarnings("unused")
    public void setBlockPatron(boolean flag) {
        message.getSupportedMessages().setBlockPatron(flag);
    }

    @SuppressWarnings("unused")
    public void setScAcsStatus(boolean flag) {
        message.getSupportedMessages().setScAcsStatus(flag);
    }

    @SuppressWarnings("unused")
    public void setRequestScAcsResend(boolean flag) {
        message.getSupportedMessages().setRequestScAcsResend(flag);
    }

    public void setLogin(boolean flag) {
        message.getSupportedMessages().setLogin(flag);
    }

    @SuppressWarnings("unused")
    public void setPatronInformation(boolean flag) {
        message.getSupportedMessages().setPatronInformation(flag);
    }

    @SuppressWarnings("unused")
    public void setEndPatronSession(boolean flag) {
        message.getSupportedMessages().setEndPatronSession(flag);
    }

    @SuppressWarnings("unused")
    public void setFeePaid(boolean flag) {
        message.getSupportedMessages().setFeePaid(flag);
    }

    @SuppressWarnings("unused")
    public void setItemInformation(boolean flag) {
        message.getSupportedMessages().setItemInformation(flag);
    }

    @SuppressWarnings("unused")
    public void setItemStatusUpdate(boolean flag) {
        message.getSupportedMessages().setItemStatusUpdate(flag);
    }

    @SuppressWarnings("unused")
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
