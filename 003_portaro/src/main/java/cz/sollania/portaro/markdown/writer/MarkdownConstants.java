/*
 * Fixed Markdown markers that the writer builders put around text and at row starts. Prefix and
 * suffix pairs are kept separate even where they are equal.
 */
package cz.sollania.portaro.markdown.writer;

public class MarkdownConstants {
    /**
     * Spaces per list nesting level; a list at level 1 is indented by 2 spaces.
     */
    public static final int LIST_NESTING_INDENT_SIZE = 2;
    public static final String BOLD_PREFIX = "**";
    public static final String BOLD_SUFFIX = "**";
    public static final String ITALIC_PREFIX = "*";
    public static final String ITALIC_SUFFIX = "*";
    public static final String CODE_PREFIX = "`";
    public static final String CODE_SUFFIX = "`";
    public static final String LINK_TEXT_PREFIX = "[";
    public static final String LINK_SUFFIX = "]";
    public static final String LINK_URL_PREFIX = "(";
    public static final String LINK_URL_SUFFIX = ")";
    /**
     * Bullet for each unordered list row, written after the indent.
     */
    public static final String UNORDERED_LIST_PREFIX = "- ";
    public static final String NEWLINE = "\n";

    public static final String HEADING_LEVEL_1_PREFIX = "# ";
    public static final String HEADING_LEVEL_2_PREFIX = "## ";
    public static final String HEADING_LEVEL_3_PREFIX = "### ";
    public static final String HEADING_LEVEL_4_PREFIX = "#### ";
}
