/*
 * Builds a SIP2 check-in reply by writing into one wrapped CheckInResponse, which handlers fill
 * through these setters and then read back with the Lombok-generated getMessage. Every setter
 * forwards its value unchanged, so the wrapped message is the only state and holds every value set
 * so far.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.CheckInResponse;

import cz.sollania.portaro.sip2.Sip2Response;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class CheckInSip2Response implements Sip2Response<CheckInResponse> {

    @NonNull
    private final CheckInResponse message;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    public void setTitleIdentifier(String titleIdentifier) {
        message.setTitleIdentifier(titleIdentifier);
    }

    public void setSortBin(String sortBin) {
        message.setSortBin(sortBin);
    }

    /**
     * Takes a boxed Boolean, so callers may pass null as well as true or false; the value is
     * forwarded without conversion.
     */
    public void setResensitize(Boolean resensitize) {
        message.setResensitize(resensitize);
    }

    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

    public void setPermanentLocation(String permanentLocation) {
        message.setPermanentLocation(permanentLocation);
    }

    public void setPatronIdentifier(String patronIdentifier) {
        message.setPatronIdentifier(patronIdentifier);
    }

    public void setOk(Boolean ok) {
        message.setOk(ok);
    }

    public void setMagneticMedia(Boolean magneticMedia) {
        message.setMagneticMedia(magneticMedia);
    }

    public void setItemIdentifier(String itemIdentifier) {
        message.setItemIdentifier(itemIdentifier);
    }

    public void setInstitutionId(String institutionId) {
        message.setInstitutionId(institutionId);
    }

    public void setAlert(Boolean alert) {
        message.setAlert(alert);
    }

}
