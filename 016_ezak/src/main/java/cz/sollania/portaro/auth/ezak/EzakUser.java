package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Optional;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * User part of the E-ZAK identity (the person representing the supplier company).
 */
@Value
public class EzakUser {

  @Nullable String id;
  @Nullable String firstname;
  @Nullable String surname;
  @Nullable String email;
  @Nullable String phone;
  @Nullable String fax;

  /**
   * Empty when E-ZAK sent no (or a blank) phone number.
   */
  public Optional<String> getPhone() {
    return StringUtil.hasLength(phone) ? Optional.of(phone) : Optional.empty();
  }
}
