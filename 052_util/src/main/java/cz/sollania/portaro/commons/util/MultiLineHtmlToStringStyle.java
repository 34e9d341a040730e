package cz.sollania.portaro.commons.util;

import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Styl pro zobrazeí objektu pro `toString` metodu ve více řádkovém formátu s automatickými zalomeními řádků ve formátu `<br/>` pro html výpisy
 */
public class MultiLineHtmlToStringStyle extends ToStringStyle {

  /**
   * A shared instance. readResolve returns it after deserialization.
   */
  public static final ToStringStyle MULTI_LINE_HTML_STYLE = new MultiLineHtmlToStringStyle();

  private static final String BR = "<br/>";
  private static final String SPACE = "&nbsp;";

  MultiLineHtmlToStringStyle() {
    super();
    setContentStart("[");
    // The field separator is an HTML break, a line break and four non-breaking spaces. Because it
    // is also placed at the start, every field goes on its own indented line.
    setFieldSeparator(BR + System.lineSeparator() + SPACE.repeat(4));
    setFieldSeparatorAtStart(true);
    setContentEnd(BR + System.lineSeparator() + "]");
  }

  /**
   * Make sure only one style is used.
   */
  private Object readResolve() {
    return MULTI_LINE_HTML_STYLE;
  }
}
