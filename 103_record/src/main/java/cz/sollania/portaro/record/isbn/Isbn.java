/*
 * Parses a raw ISBN or ISSN string once, when the object is built, into a normalized form and a
 * validity flag, then derives from it the core digits and the equivalent codes in the other
 * formats. The constructor runs normalizeValue. That method leaves normalizedValue null for
 * invalid input, and getCoreValue and the private converters all read that field. Each converter
 * rebuilds a full code by adding a prefix to the core and appending a check digit from
 * Isbn10Validator or Isbn13Validator.
 */
package cz.sollania.portaro.record.isbn;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Isbn implements Serializable{

    private final String value;
    /**
     * Set only by normalizeValue, and only when the cleaned value passes the ISBN or ISSN check;
     * otherwise it stays null.
     */
    private String normalizedValue;
    private boolean valid;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public Isbn(String value) {
        this.value = value;
        normalizeValue();
    }

    @Override
    public String toString() {
        return getValue();
    }

    public String getNormalizedValue() {
        return normalizedValue;
    }

    public String getValue() {
        return value;
    }

    /**
     * Vrati cast bez cisel 978/979 a bez kontrolniho cisla
     */
    @JsonIgnore
    public String getCoreValue() {
        // Invalid input returns null here instead of throwing, because normalizedValue was never
        // set.
        if (normalizedValue == null) return null;
        if (IsbnChecker.isValidIsbn10(normalizedValue)) {
            return normalizedValue.substring(0, normalizedValue.length() - 1);
        }
        else if (IsbnChecker.isValidIsbn13(normalizedValue)) {
            // Strips the 978/979 prefix and the check digit; for example, 9780306406157 gives
            // 030640615.
            return normalizedValue.substring(3, normalizedValue.length() - 1);
        }
        else if (IsbnChecker.isValidIssn8(normalizedValue)) {
            return normalizedValue.substring(0, normalizedValue.length() - 1);
        }
        else if (IsbnChecker.isValidIssn13(normalizedValue)) {
            // Drops the 977 prefix and the trailing three characters, so a 13-character value
            // leaves seven core digits.
            return normalizedValue.substring(3, normalizedValue.length() - 3);
        }
        // Reached when a normalized value exists but none of the four format checks above accept
        // it.
        throw new IllegalStateException(String.format("Given isbn/issn '%s' is not valid", normalizedValue));
    }

    @JsonIgnore
    public List<String> getAllPossibleNormalizedVariants() {
        // An invalid value falls through to the exception below rather than returning an empty
        // list.
        if (this.normalizedValue != null) {
            if (IsbnChecker.isValidIsbn10(normalizedValue)) {
                // For example, 080442957X yields core 080442957 and, with the 978 prefix,
                // 9780804429573.
                return List.of(normalizedValue, toIsbn13With978Prefix(), toIsbn13With979Prefix());
            }
            else if (IsbnChecker.isValidIsbn13(normalizedValue)) {
                return List.of(normalizedValue, toIsbn10());
            }
            else if (IsbnChecker.isValidIssn8(normalizedValue)) {
                return List.of(normalizedValue, toIssn13());
            }
            else if (IsbnChecker.isValidIssn13(normalizedValue)) {
                // No shorter variant is derived from an ISSN-13.
                return List.of(normalizedValue);
            }
        }
        // Uses the raw value because normalizedValue is null on this path.
        throw new IllegalStateException("Value %s is not valid isbn/issn".formatted(value));
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Odstrani spojovniky a oholi hodnotu (na nejaky pouzivany standard)
     */
    private void normalizeValue() {
        if (StringUtil.isNullOrBlank(value)) {
            valid = false;
            normalizedValue = null;
            return;
        }
        // Hyphens are removed before the cuts below, so 0-8044-2957-X becomes 080442957X.
        String trimmedIsbn = value.replace("-", "");
        //osekani za zavorkou a dvojteckou + trimming
        if (trimmedIsbn.contains("(")) {
            // Everything from the first parenthesis on is dropped, and trailing spaces are trimmed
            // afterwards.
            trimmedIsbn = trimmedIsbn.substring(0, trimmedIsbn.indexOf('('));
        }
        if (trimmedIsbn.contains(":")) {
            trimmedIsbn = trimmedIsbn.substring(0, trimmedIsbn.indexOf(':'));
        }
        trimmedIsbn = trimmedIsbn.trim();
        valid = IsbnChecker.isValidIsbn(trimmedIsbn) || IsbnChecker.isValidIssn(trimmedIsbn);
        if (valid) {
            normalizedValue = trimmedIsbn;
        }
    }

    private String toIsbn13With978Prefix() {
        String coreValue = getCoreValue();
        String valueWithoutChecksum = "978" + coreValue;
        return valueWithoutChecksum + Isbn13Validator.computeEan13Checksum(valueWithoutChecksum);
    }

    private String toIsbn13With979Prefix() {
        String coreValue = getCoreValue();
        String valueWithoutChecksum = "979" + coreValue;
        return valueWithoutChecksum + Isbn13Validator.computeEan13Checksum(valueWithoutChecksum);
    }

    /**
     * do vysledne isbn10 prida spravne kontrolni cislo
     */
    private String toIsbn10() {
        // From an ISBN-13 the core has nine digits, which is the length computeIsbn10CheckDigit
        // demands.
        String coreValue = getCoreValue();
        return coreValue + Isbn10Validator.computeIsbn10CheckDigit(coreValue);
    }

    private String toIssn13() {
        String coreValue = getCoreValue();
        // This gives 3 + 7 + 2 = 12 characters, the exact length computeEan13Checksum accepts.
        String valueWithoutChecksum = "977" + coreValue + "00";
        return valueWithoutChecksum + Isbn13Validator.computeEan13Checksum(valueWithoutChecksum);
    }
}
