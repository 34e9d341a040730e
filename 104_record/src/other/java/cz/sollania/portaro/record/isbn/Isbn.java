/*
 * Wraps a raw ISBN or ISSN string and keeps its original text, a cleaned form and a validity flag,
 * all recomputed on each setValue. From the cleaned form it derives the core digits, with prefix
 * and check digit removed. It also builds equivalent forms in the other formats, using the
 * validators' checksum helpers. getCoreValue and getAllPossibleTrimmedVariants throw
 * IllegalStateException for an invalid value, so isValid should be checked first.
 */
package cz.sollania.portaro.record.isbn;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Isbn implements Serializable {

  private String value;
  /**
   * Null whenever valid is false, including for null or blank input.
   */
  private String trimmedValue;
  private boolean valid;

  public Isbn(String value) {
    setValue(value);
  }

  @Override
  public String toString() {
    return getValue();
  }

  public String getTrimmedValue() {
    return trimmedValue;
  }

  public String getValue() {
    return value;
  }

  @JsonIgnore
  public String getCoreValue() {
    if (trimmedValue == null) {
      return null;
    }
    // Formats are tried in this order, and the first check that passes decides how many characters
    // are cut.
    if (IsbnChecker.isValidIsbn10(trimmedValue)) {
      return trimmedValue.substring(0, trimmedValue.length() - 1);
    }
    if (IsbnChecker.isValidIsbn13(trimmedValue)) {
      // A 13-char ISBN loses its 3-char prefix and its check digit, leaving the 9 digits that
      // toIsbn10 and the 978/979 builders expect.
      return trimmedValue.substring(3 , trimmedValue.length() - 1);
    }
    if (IsbnChecker.isValidIssn8(trimmedValue)) {
      return trimmedValue.substring(0, trimmedValue.length() - 1);
    }
    if (IsbnChecker.isValidIssn13(trimmedValue)) {
      // For a 13-char ISSN this leaves 7 chars (prefix, two trailing chars and check digit
      // removed), matching the core that toIssn13 wraps with "977" and "00".
      return trimmedValue.substring(3 , trimmedValue.length() - 3);
    }
    throw new IllegalStateException(String.format("Given isbn/issn '%s' is not valid", trimmedValue));
  }

  @JsonIgnore
  public List<String> getAllPossibleTrimmedVariants() {
    if (trimmedValue != null) {
      if (IsbnChecker.isValidIsbn10(trimmedValue)) {
        // An ISBN-10 yields itself plus both 13-digit forms, because its core alone cannot tell
        // which prefix applies.
        return List.of(trimmedValue, this.toIsbn13With978Prefix(), this.toIsbn13With979Prefix());
      }
      else if (IsbnChecker.isValidIsbn13(trimmedValue)) {
        // The ISBN-10 is rebuilt from the core alone, so a 979-prefixed input maps to the same
        // ISBN-10 as its 978 twin.
        return List.of(trimmedValue, this.toIsbn10());
      }
      else if (IsbnChecker.isValidIssn8(trimmedValue)) {
        return List.of(trimmedValue, this.toIssn13());
      }
      else if (IsbnChecker.isValidIssn13(trimmedValue)) {
        return List.of(trimmedValue);
      }
    }
    // Also reached when trimmedValue is null, which covers every invalid value.
    throw new IllegalStateException("Value %s is not valid isbn/issn".formatted(value));
  }

  public void setValue(String value) {
    this.value = value;
    this.trimValue();
  }

  public boolean isValid() {
    return valid;
  }

  private void trimValue() {
    // Null or blank input is marked invalid without any validator being called.
    if (StringUtil.isNullOrBlank(value)) {
      valid = false;
      trimmedValue = null;
      return;
    }
    String trimmed = value.replace("-", "");
    // Remove part starting with (
    if (trimmed.contains("(")) {
      trimmed = trimmed.substring(0, trimmed.indexOf('('));
    }
    // Remove part starting with :
    if (trimmed.contains(":")) {
      trimmed = trimmed.substring(0, trimmed.indexOf(':'));
    }
    trimmed = trimmed.trim();
    // Validity is checked on the raw value and relies on the validators' own normalization; the
    // colon cut above only affects the stored trimmedValue.
    valid = IsbnChecker.isValidIsbn(value) || IsbnChecker.isValidIssn(value);
    if (valid) {
      this.trimmedValue = trimmed;
    } else {
      this.trimmedValue = null;
    }
  }

  private String toIsbn13With978Prefix() {
    var coreValue = getCoreValue();
    var valueWithoutChecksum = "978" + coreValue;
    // "978" plus the 9-char core gives the 12 chars that computeEan13Checksum requires.
    return valueWithoutChecksum + Isbn13Validator.computeEan13Checksum(valueWithoutChecksum);
  }

  private String toIsbn13With979Prefix() {
    var coreValue = getCoreValue();
    var valueWithoutChecksum = "979" + coreValue;
    return valueWithoutChecksum + Isbn13Validator.computeEan13Checksum(valueWithoutChecksum);
  }

  private String toIsbn10() {
    var coreValue = getCoreValue();
    // The 9-char core is exactly the input length that computeIsbn10CheckDigit accepts.
    return coreValue + Isbn10Validator.computeIsbn10CheckDigit(coreValue);
  }

  private String toIssn13() {
    var coreValue = getCoreValue();
    // "977" plus the 7-char ISSN-8 core plus "00" gives 12 chars, and the EAN-13 checksum then
    // completes the 13-char form.
    var valueWithoutChecksum = "977" + coreValue + "00";
    return valueWithoutChecksum + Isbn13Validator.computeEan13Checksum(valueWithoutChecksum);
  }
}
