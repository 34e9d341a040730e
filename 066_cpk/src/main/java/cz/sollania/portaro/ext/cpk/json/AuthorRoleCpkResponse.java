/*
 * Carries one author's role id list from the response JSON.
 */
package cz.sollania.portaro.ext.cpk.json;

import java.util.List;

import lombok.NonNull;

public record AuthorRoleCpkResponse(
  @NonNull List<String> id
) {
}
