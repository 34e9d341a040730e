package cz.sollania.portaro.ext.edookit.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

import org.springframework.lang.Nullable;

/**
 * Implementation of JSON document from Edookit service (user address).
 */
@Value
public class EdookitUserAddress {

  /**
   * Address country code.
   */
  @JsonProperty("CountryCode")
  @Nullable
  String addressCountryCode;

  /**
   * Address postal code.
   */
  @JsonProperty("PostalCode")
  @Nullable
  String addressPostalCode;

  /**
   * Address city.
   */
  @JsonProperty("City")
  @Nullable
  String addressCity;

  /**
   * Address street.
   */
  @JsonProperty("Street")
  @Nullable
  String addressStreet;

  /**
   * Address house number.
   */
  @JsonProperty("HouseNo")
  @Nullable
  String addressHouseNo;

  /**
   * Address land registry number.
   */
  @JsonProperty("LandRegistryNo")
  @Nullable
  String addressLandRegistryNo;
}
