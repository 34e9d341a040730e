/*
 * Adapts the library's BlockPatron message to the server request interfaces. It reports the
 * BLOCK_PATRON_REQUEST command type and exposes the terminal password and patron identifier read
 * from the wrapped message.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.BlockPatron;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Sip2BlockPatronServerRequest(@NonNull BlockPatron message) implements Sip2ServerRequest<BlockPatron>, TerminalPasswordedServerRequest {
  /* Sip2ServerRequest ************************************************************************************************/

  @Override
  @NonNull
  public CommandType type() {
    return CommandType.BLOCK_PATRON_REQUEST;
  }

  /* TerminalPasswordedServerRequest **********************************************************************************/

  @Override
  @NonNull
  public String getTerminalPassword() {
    return message.getTerminalPassword();
  }

  @NotBlank
  @NonNull
  public String getPatronIdentifier() {
    // The check runs on every call, not at construction, so a record wrapping a blank identifier
    // can still be built and dispatched. It fails only once a handler reads the identifier.
    return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
  }

}
