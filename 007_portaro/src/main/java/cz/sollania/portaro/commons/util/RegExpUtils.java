/*
 * Static builders returning regular-expression fragments as plain strings, mostly by substituting
 * the argument into a template with String.replace. Fragments are nested by passing one method's
 * result into another, for example startEnd(group(atLeastOne(number()))) gives "^(\d+)$". Nothing
 * here compiles or validates a pattern, and a caller's text is inserted unescaped unless it first
 * goes through escape.
 */
package cz.sollania.portaro.commons.util;

public class RegExpUtils {

  /**
   * Escapuje všechny znaky, které mají v regulárním výrazu speciální význam.
   */
  public static String escape(String content) {
    // "$0" in the replacement is the whole match, so each special character gets a backslash
    // prefix: "a.b" becomes "a\.b".
    return content.replaceAll("[\\[\\]{}()*+?.\\\\^$|]", "\\\\$0");
  }

  /**
   * Libovolný počet výskytů obsahu, případně uzavřený v hranatých závorkách
   */
  public static String nonDelimitedCharList(String content) {
    // Returns a capturing group. Example: content "\d" gives "(\d*|(?:\[\d*\]))", which matches
    // "12" or "[12]".
    return "(<content>*|(?:\\[<content>*\\]))".replace("<content>", content);
  }

  public static String startEnd(String content) {
    return (start() + "<content>" + end()).replace("<content>", content);
  }

  /**
   * With grouping false, "?:" makes the group non-capturing, so group numbers used later with
   * getGroup stay unshifted.
   */
  public static String optionalOne(String content, boolean grouping) {
    return "(<suppressgrouping><content>)?"
        .replace("<suppressgrouping>", grouping ? "" : "?:")
        .replace("<content>", content);
  }

  public static String group(String content) {
    return "(<content>)".replace("<content>", content);
  }

  /**
   * Kvantifikátor ? - jeden nebo žádný
   */
  public static String zeroOrOne(String content) {
    // A quantifier binds only to the last atom of the content: zeroOrOne("ab") gives "ab?". Pass a
    // group to quantify the whole content.
    return "<content>?".replace("<content>", content);
  }

  /**
   * Kvantifikátor *
   */
  public static String zeroOrMore(String content) {
    return "<content>*".replace("<content>", content);
  }

  /**
   * Líný kvantifikátor *? - žádný nebo více výskytů, přednostně co nejkratší shoda
   */
  public static String zeroOrMoreNonGreedy(String content) {
    return "<content>*?".replace("<content>", content);
  }

  /**
   * Kvantifikátor + - jeden nebo více
   */
  public static String atLeastOne(String content) {
    return "<content>+".replace("<content>", content);
  }

  /**
   * \d - odpovídá číslici
   */
  public static String number() {
    return "\\d";
  }

  /**
   * \w - odpovídá písmenu, číslici nebo podtržítku
   */
  public static String letterOrNumber() {
    return "\\w";
  }

  /**
   * Kvantifikátor s přesným počtem výskytů
   */
  public static String exactly(int count, String content) {
    // Example: exactly(3, "\d") gives "\d{3}".
    return "<content>{<count>}".replace("<content>", content).replace("<count>", String.valueOf(count));
  }

  public static String anyChar() {
    return ".";
  }

  public static String start() {
    return "^";
  }

  public static String end() {
    return "$";
  }

  /**
   * Each alternative is wrapped in its own non-capturing group, so only the outer group can
   * capture, and only when grouping is true.
   */
  public static String or(String content1, String content2, boolean grouping) {
    return (grouping ? "(" : "(?:") + "(?:content1)|(?:content2))"
        .replace("content1", content1)
        .replace("content2", content2);
  }

  /**
   * Accepts one to five items separated by commas, each comma optionally followed by spaces. The
   * first alternative appends "?" to the content, so a single item may be absent.
   */
  public static String listWithoutBrackets(String content, boolean grouping) {
    return (grouping ? "(" : "(?:") +
        "(?:content?)"
            .replace("content", content) +
        "|(?:content), *(?:content)"
            .replace("content", content) +
        "|(?:content), *(?:content), *(?:content)"
            .replace("content", content) +
        "|(?:content), *(?:content), *(?:content), *(?:content)"
            .replace("content", content) +
        "|(?:content), *(?:content), *(?:content), *(?:content), *(?:content)"
            .replace("content", content) +
        ")";
  }

  /**
   * Accepts an optional bare item or a bracketed list of zero or more comma-separated items.
   * Example: content "\d" matches "5", "[]" or "[1, 2]".
   */
  public static String listInf(String content, boolean grouping) {
    if (grouping) {
      return "(content?|\\[(?:(?:content, *)*content)?\\])"
          .replace("content", content);
    } else {
      return "(?:content?|\\[(?:(?:content, *)*content)?\\])"
          .replace("content", content);
    }

  }

}
