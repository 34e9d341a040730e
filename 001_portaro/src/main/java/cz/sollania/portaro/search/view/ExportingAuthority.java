/*
 * Wraps an Authority, forwarding every Authority method to the wrapped instance, and carries a map
 * of export strings alongside it.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.record.authority.Authority;

import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Delegate;

@RequiredArgsConstructor
public class ExportingAuthority implements Authority {

  /**
   * Lombok generates a forwarding method to this field for each Authority method.
   */
  @Delegate
  @NonNull
  private final Authority delegate;

  @NonNull
  @Getter
  private final Map<String, String> exports;

}
