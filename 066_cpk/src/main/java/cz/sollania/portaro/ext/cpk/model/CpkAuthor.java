/*
 * One converted author: name taken from the response map key, plus role ids.
 */
package cz.sollania.portaro.ext.cpk.model;

import java.util.List;

import lombok.NonNull;

public record CpkAuthor(
  @NonNull String name,
  @NonNull List<String> id
) {
}
