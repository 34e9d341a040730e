package cz.sollania.portaro.commons.util;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@AllArgsConstructor
@ToString
public class PatternMatcher {
  @NonNull
  private final Pattern pattern;

  public PatternMatcher(@NonNull String pattern) {
    this.pattern = Pattern.compile(pattern);
  }

  public boolean matches(@NonNull String value) {
    var matcher = pattern.matcher(value);
    return matcher.matches();
  }

  /**
   * Returns empty only when the whole value fails to match; a group number above the group count
   * still throws.
   */
  public Optional<String> findMatchingGroup(@NonNull String value, int group) {
    if (!this.matches(value))
      return Optional.empty();
    return Optional.of(getGroup(value, group));
  }

  public String getGroup(String value, int group) {
    return getGroup(value, group, false);
  }

  public String getGroupLenient(String value, int group) {
    return getGroup(value, group, true);
  }

  /**
   * The value is matched again here, so callers need not call matches first, but a non-matching
   * value throws instead of yielding empty.
   */
  private String getGroup(String value, int group, boolean lenient) {
    var matcher = pattern.matcher(value);
    if (!matcher.matches())
      throw new IllegalStateException(
          String.format("\"%s\" does not match with %s", value, this)
      );
    // groupCount excludes group 0, so group 0 always passes this check and returns the whole
    // match.
    if (matcher.groupCount() < group) {
      if (lenient) return "";
      throw new IllegalStateException(
          "Number of groups is less than given group number");
    }
    // A group that exists but did not take part in the match comes back as null from the matcher;
    // it is turned into a string here.
    return StringUtil.notNullString(matcher.group(group));
  }

  @AllArgsConstructor
  public static class PatternMatcherBuilder {

    @NonNull
    private String pattern;

    /**
     * Escapuje v regulárním výrazu všechny znaky se speciálním významem (tedy [ ] { } ( ) * + ? . \ ^ $ |).
     * Zadané podřetězce (např. již hotové regulární podvýrazy z {@link RegExpUtils}) jsou ponechány beze změny -
     * před escapováním jsou dočasně nahrazeny značkami a poté vráceny zpět.
     */
    public PatternMatcherBuilder escapePreserving(String... preservedPlaceholders) {
      // The markers hold only letters and digits, so escaping leaves them intact and they can be
      // swapped back afterwards.
      for (int i = 0; i < preservedPlaceholders.length; i++) {
        var preservedPlaceholder = preservedPlaceholders[i];
        // Placeholders are replaced in array order, so an earlier placeholder that occurs inside a
        // later one hides the later one.
        pattern = pattern.replace(preservedPlaceholder, "XXXX%dXXXX".formatted(i));
      }
      pattern = RegExpUtils.escape(pattern);
      for (int i = 0; i < preservedPlaceholders.length; i++) {
        var preservedPlaceholder = preservedPlaceholders[i];
        pattern = pattern.replace("XXXX%dXXXX".formatted(i), preservedPlaceholder);
      }
      return this;
    }

    /**
     * Zařídí, aby v regulárním výrazu viz {@link #pattern} byl nahrazen název placeholderu za regulární výraz, daný dodavatelem (obdoba {@link String#replace(CharSequence, CharSequence)}).
     */
    public PatternMatcherBuilder replace(String placeholderName, Supplier<String> placeholderValue) {
      // The supplier is called only when the placeholder actually occurs in the pattern.
      if (pattern.contains(placeholderName)) {
        pattern = pattern.replace(placeholderName, placeholderValue.get());
      }
      return this;
    }

    public PatternMatcher build() {
      return new PatternMatcher(pattern);
    }

  }

}
