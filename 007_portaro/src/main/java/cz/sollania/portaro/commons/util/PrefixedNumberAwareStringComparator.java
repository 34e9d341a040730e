/*
 * Orders strings made of one prefix character followed by digits, first by the prefix's position
 * in the prefixes list and then by numeric value. Any pair not of that shape compares as equal.
 */
package cz.sollania.portaro.commons.util;

import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
public class PrefixedNumberAwareStringComparator implements Comparator<String> {

  @NonNull
  private final List<Character> prefixes;

  @Override
  public int compare(String s1, String s2) {
    if (s1 == null || s2 == null || s1.length() < 2 || s2.length() < 2) {
      return 0;
    }

    if (s1.equals(s2)) {
      return 0;
    }

    char firstChar1 = s1.charAt(0);
    char firstChar2 = s2.charAt(0);

    int indexOfFirstCharOfS1InPrefixes = prefixes.indexOf(firstChar1);
    int indexOfFirstCharOfS2InPrefixes = prefixes.indexOf(firstChar2);

    if (indexOfFirstCharOfS1InPrefixes == -1 || indexOfFirstCharOfS2InPrefixes == -1) {
      return 0;
    }

    String num1 = s1.substring(1);
    String num2 = s2.substring(1);

    if (!StringUtils.isNumeric(num1) || !StringUtils.isNumeric(num2)) {
      return 0;
    }

    int prefixComparison = Integer.compare(indexOfFirstCharOfS1InPrefixes, indexOfFirstCharOfS2InPrefixes);

    if (prefixComparison != 0) {
      return prefixComparison;
    }

    // Numeric rather than text order. Example: with prefixes [A, B], "A9" sorts before "A10", and
    // every "A" string sorts before any "B" string.
    return Integer.compare(Integer.parseInt(num1), Integer.parseInt(num2));
  }
}
