/*
 * Adapts the library's CheckIn message into a checkin server request. It reports the
 * CHECKIN_REQUEST type and exposes the terminal password and item identifier from the wrapped
 * message.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.CheckIn;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2CheckinServerRequest(@NonNull CheckIn message) implements Sip2ServerRequest<CheckIn>, TerminalPasswordedServerRequest {
  /* Sip2ServerRequest ************************************************************************************************/

  @Override
  @NonNull
  public CommandType type() {
    return CommandType.CHECKIN_REQUEST;
  }

  /* TerminalPasswordedServerRequest **********************************************************************************/

  @Override
  @NonNull
  public String getTerminalPassword() {
    return message.getTerminalPassword();
  }

  @NotBlank
  @NonNull
  public String getItemIdentifier() {
    // The check runs on each call, not when the record is built, so a blank item identifier
    // surfaces only when a handler asks for it.
    return StringUtil.requireNotBlank(message.getItemIdentifier(), "Item identifier cannot be empty");
  }

}
