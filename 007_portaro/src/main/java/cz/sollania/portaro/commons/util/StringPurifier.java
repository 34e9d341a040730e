package cz.sollania.portaro.commons.util;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class StringPurifier {

  @NonNull
  private final Set<Character> purifiedChars;

  /**
   * Factory metoda pro čistič, který z konce řetězce odstraňuje interpunkci běžnou v obsahu MARC polí, kromě tečky.
   */
  public static StringPurifier ofMarcFieldContentExceptDot() {
    // The string includes typographic quote characters and an en dash besides the ASCII marks.
    return new StringPurifier(",;:()!?\"'|„“˙/–*".chars().mapToObj(e -> (char) e).collect(Collectors.toUnmodifiableSet()));
  }

  /**
   * Odstraní z konce řetězce zadané znaky
   *
   * @param input řetězec
   * @return výsledný řetězec
   */
  public String purify(String input) {
    if (StringUtil.isNullOrEmpty(input))
      return input;
    // Strips repeatedly, so "abc;," becomes "abc". Only the end is touched, and an all-punctuation
    // input becomes "".
    while (endsWithExcludedChar(input)) {
      input = input.substring(0, input.length() - 1);
    }
    return input;
  }

  private boolean endsWithExcludedChar(String input) {
    return purifiedChars.stream().anyMatch(character -> input.endsWith(character.toString()));
  }

}
