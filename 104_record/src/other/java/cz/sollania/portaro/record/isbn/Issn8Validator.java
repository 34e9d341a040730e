/*
 * Accepts an ISSN-8 only when StringUtil.hasTrimmedLength passes and the unmodified string matches
 * the ISSN_8 pattern; no checksum is computed.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.RecordConstants;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class Issn8Validator implements IsbnValidator {

  @Override
  public boolean isValid(@NonNull String issn) {
    return StringUtil.hasTrimmedLength(issn) && issn.matches(RecordConstants.ISSN_8);
  }
}
