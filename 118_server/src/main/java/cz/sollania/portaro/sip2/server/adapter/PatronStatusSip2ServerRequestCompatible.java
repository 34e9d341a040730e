/*
 * Request shape for patron-status style messages: a required non-blank patron identifier, a
 * language and an optional patron password, plus the terminal password from the parent interface.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.types.enumerations.Language;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public interface PatronStatusSip2ServerRequestCompatible extends TerminalPasswordedServerRequest {
  @NotBlank
  @NonNull
  String getPatronIdentifier();

  @NonNull
  Language getLanguage();

  @Nullable
  String getPatronPassword();
}
