/*
 * Adapts the library's CheckOut message into a checkout server request, reporting the
 * CHECKOUT_REQUEST type. It exposes the terminal password, the patron and item identifiers, and
 * the no-block and error-ignoring flags, each read from the wrapped message when called.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.messages.CheckOut;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sip2.CommandType;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;

import jakarta.validation.constraints.NotBlank;

import java.util.Objects;

import lombok.NonNull;

public record Sip2CheckoutServerRequest(@NonNull CheckOut message) implements Sip2ServerRequest<CheckOut>, TerminalPasswordedServerRequest {
  /* Sip2ServerRequest ************************************************************************************************/

  @Override
  @NonNull
  public CommandType type() {
    return CommandType.CHECKOUT_REQUEST;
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
    return StringUtil.requireNotBlank(message.getPatronIdentifier(), "Patron identifier cannot be empty");
  }

  @NotBlank
  @NonNull
  public String getItemIdentifier() {
    return StringUtil.requireNotBlank(message.getItemIdentifier(), "Item identifier cannot be empty");
  }

  public boolean isNoBlock() {
    // A missing no-block flag gets no default: Objects.requireNonNull throws NullPointerException
    // when the message holds null.
    return Objects.requireNonNull(message.isNoBlock());
  }

  public boolean isErrorIgnoring() {
    // Interpretation of the error-ignorance value is left to ObjectUtil.isTrue, rather than
    // requiring a non-null value as isNoBlock does.
    return ObjectUtil.isTrue(message.getErrorIgnorance());
  }
}
