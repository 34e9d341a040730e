/*
 * Holds primary, secondary and corporate author groups; the converter expects each group to hold
 * at most one name-to-roles map.
 */
package cz.sollania.portaro.ext.cpk.json;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

public record AuthorsCpkResponse(
  @NonNull List<Map<String, List<AuthorRoleCpkResponse>>> primary,
  @NonNull List<Map<String, List<AuthorRoleCpkResponse>>> secondary,
  @NonNull List<Map<String, List<AuthorRoleCpkResponse>>> corporate
) {
}
