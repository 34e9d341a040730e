/*
 * Mutable view over a library CheckOutResponse that checkout handlers fill through setters, each
 * writing straight into the wrapped message. It also holds a due-date formatter supplied at
 * construction. setDueDate uses that formatter to turn an Instant into the string the message
 * stores.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.CheckOutResponse;

import cz.sollania.portaro.sip2.server.Sip2ServerResponse;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Sip2CheckoutServerResponse implements Sip2ServerResponse<CheckOutResponse> {
  @NonNull
  @Getter
  private final CheckOutResponse message;
  /**
   * A pattern formatter with no zone cannot read date fields from an Instant and throws
   * UnsupportedTemporalTypeException. The formatter passed in therefore needs a zone set with
   * withZone, or must be an Instant-aware format such as ISO_INSTANT.
   */
  @NonNull
  private final DateTimeFormatter dueDateFormatter;

  @Override
  public void setScreenMessage(@NonNull String screenMessage) {
    message.setScreenMessage(screenMessage);
  }

  public void setTitleIdentifier(String titleIdentifier) {
    message.setTitleIdentifier(titleIdentifier);
  }

  public void setRenewalOk(Boolean renewalOk) {
    message.setRenewalOk(renewalOk);
  }

  public void setPrintLine(String printLine) {
    message.setPrintLine(printLine);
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

  public void setDesensitize(Boolean desensitize) {
    message.setDesensitize(desensitize);
  }

  public void setDueDate(Instant dueDate) {
    // Formatting happens here, when the value is set, so the message only ever holds the string
    // form of the due date.
    String dueDateString = dueDateFormatter.format(dueDate);
    message.setDueDate(dueDateString);
  }

  public void setIgnorableError(String error) {
    message.setIgnorableError(error);
  }

}
