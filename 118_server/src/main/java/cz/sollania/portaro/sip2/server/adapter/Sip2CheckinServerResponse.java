/*
 * Mutable view over a library CheckInResponse. The checkin handler calls these setters, and each
 * one writes straight into the wrapped message, which getMessage later hands back. The wrapper
 * keeps no state of its own, so every change is visible on the object getMessage returns.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.CheckInResponse;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Sip2CheckinServerResponse implements Sip2ServerResponse<CheckInResponse> {
  @NonNull
  @Getter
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

  /**
   * Fills the message's hold patron field; setPatronIdentifier above fills the separate patron
   * field.
   */
  public void setHoldPatronId(String patronIdentifier) {
    message.setHoldPatronId(patronIdentifier);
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
