package cz.sollania.portaro.ext.cpk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JsonProperty strings are the wire values. Renaming a constant leaves JSON untouched, but
 * changing a string does not.
 */
public enum CpkBibliographicLevel {
  @JsonProperty("Monograph") MONOGRAPH, // Monografie
  @JsonProperty("Serial") SERIAL, // Periodikum
  @JsonProperty("MonographPart") MONOGRAPHPART, // Část monografie
  @JsonProperty("SerialPart") SERIALPART, // Část periodika
  @JsonProperty("Collection") COLLECTION, // Sbírka záznamů
  @JsonProperty("CollectionPart") COLLECTIONPART, // Část sbírky záznamů
  @JsonProperty("Unknown") UNKNOWN,
}
