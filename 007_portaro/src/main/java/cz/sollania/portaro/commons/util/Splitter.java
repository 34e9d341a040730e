/*
 * Splits a string on a delimiter character in one pass, ignoring delimiters between border
 * characters such as quotes. The last entry of casti is the part being built, and ignoringMode
 * tracks whether the scan is inside borders. A positive limit caps the number of parts, after
 * which the rest goes verbatim into the last part. Each instance performs a single split through
 * the static methods.
 */
package cz.sollania.portaro.commons.util;

import java.util.ArrayList;
import java.util.List;

public class Splitter {

  private boolean ignoringMode;
  private char[] znaky;
  private List<String> casti;
  private char delimiter;
  private char ignoringStartChar;
  private char ignoringEndChar;
  private boolean includeDelimiters;
  private boolean includeBorderChars;
  private int limit;

  private Splitter(String input, char delimiter, char ignoringStartChar, char ignoringEndChar, boolean includeDelimiters, boolean includeBorderChars, int limit) {
    // Null input yields an empty list.
    this.znaky = input == null ? new char[0] : input.toCharArray();
    this.ignoringMode = false;
    this.casti = new ArrayList<>();
    this.delimiter = delimiter;
    this.ignoringStartChar = ignoringStartChar;
    this.ignoringEndChar = ignoringEndChar;
    this.includeDelimiters = includeDelimiters;
    this.includeBorderChars = includeBorderChars;
    this.limit = limit;
  }

  public static List<String> split(String input, char delimiter, char ignoringStartChar, char ignoringEndChar, boolean includeDelimiters, boolean includeBorderChars, int limit) {
    return new Splitter(input, delimiter, ignoringStartChar, ignoringEndChar, includeDelimiters, includeBorderChars, limit).split();
  }

  public static List<String> splitBySpaceIgnoringDoubleQuotes(String input) {
    return new Splitter(input, ' ', '"', '"', false, false, 0).split();
  }

  private List<String> split() {
    addNewPart();
    for (int i = 0; i < znaky.length; i++) {
      doTheChar(znaky[i]);
    }
    removeLastItemIfEmpty();
    trimLastPartWhenNotIncludingDelims();
    return casti;
  }

  private void doTheChar(char znak) {
    // Once the limit is reached, every character is appended unchanged, including delimiters and
    // border characters. Example: "a b c" with limit 2 gives [a, "b c"].
    if (isFilledLimit()) {
      append(znak);
      return;
    }
    // The mode is switched before the border check, so border characters change the mode even when
    // they are dropped.
    checkAndSetIgnoringMode(znak);
    // Example: splitBySpaceIgnoringDoubleQuotes("a \"b c\" d") gives [a, "b c", d], with the
    // quotes removed.
    if (isBorderChar(znak) && !includeBorderChars) return;
    if (!ignoringMode && znak == delimiter) {
      addNewPart();
      // The delimiter becomes its own part: "a,b" gives [a, ",", b].
      if (includeDelimiters) {
        append(znak);
        addNewPart();
      }
    } else {
      append(znak);
    }
  }

  private void append(char znak) {
    int actualIndex = casti.size() - 1;
    casti.set(actualIndex, casti.get(actualIndex) + znak);
  }

  private void addNewPart() {
    // No part is added after an empty one, so runs of delimiters create no empty parts: "a  b"
    // gives [a, b].
    if (casti.isEmpty() || !casti.getLast().isEmpty()) {
      casti.add("");
    }
  }

  private boolean isBorderChar(char actualChar) {
    return actualChar == ignoringStartChar || actualChar == ignoringEndChar;
  }

  private void checkAndSetIgnoringMode(char actualChar) {
    if (isBorderChar(actualChar)) {
      if (ignoringStartChar == ignoringEndChar) {
        ignoringMode = !ignoringMode;
      } else if (actualChar == ignoringStartChar) {
        ignoringMode = true;
      } else if (actualChar == ignoringEndChar) {
        ignoringMode = false;
      }
    }
  }

  private void removeLastItemIfEmpty() {
    // Drops the empty part left by a trailing delimiter.
    if (!casti.isEmpty() && casti.getLast().isEmpty()) {
      casti.removeLast();
    }
  }

  private void trimLastPartWhenNotIncludingDelims() {
    // Removes the delimiters appended after the limit was reached. Example: "a  b" with limit 2
    // builds [a, " b"] and this trims it to [a, "b"].
    if (!includeDelimiters && limit > 0 && limit <= casti.size()) {
      StringBuilder sb = new StringBuilder(casti.get(limit - 1));
      while (!sb.isEmpty() && sb.charAt(0) == delimiter) {
        sb.deleteCharAt(0);
      }
      casti.set(limit - 1, sb.toString());
    }
  }

  private boolean isFilledLimit() {
    return limit > 0 && casti.size() >= limit;
  }
}
