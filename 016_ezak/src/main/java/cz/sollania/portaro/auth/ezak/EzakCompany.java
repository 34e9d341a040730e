package cz.sollania.portaro.auth.ezak;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Company part of the E-ZAK identity (the supplier the user logs in for).
 */
@Value
public class EzakCompany {

  @Nullable String id;
  @Nullable String name;
  @Nullable String ico;
  @Nullable String address;
  @Nullable String country;
  @Nullable String role;
}
