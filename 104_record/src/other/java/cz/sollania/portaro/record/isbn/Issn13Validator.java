/*
 * Accepts an ISSN-13 only when StringUtil.hasTrimmedLength passes and the unmodified string
 * matches the ISSN_13 pattern; no normalization or checksum is applied.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.RecordConstants;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class Issn13Validator implements IsbnValidator {

  @Override
  public boolean isValid(@NonNull String issn) {
    return StringUtil.hasTrimmedLength(issn) && issn.matches(RecordConstants.ISSN_13);
  }
}
