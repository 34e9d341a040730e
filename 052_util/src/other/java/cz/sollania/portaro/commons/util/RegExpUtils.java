/*
 * Builds regular-expression source strings by putting content into small templates. The results
 * can be nested inside one another before the caller compiles them.
 */
package cz.sollania.portaro.commons.util;

public class RegExpUtils {

    public static String nonDelimitedCharList(String content) {
        // Matches a run of content, or the same run inside literal square brackets. Content is
        // inserted as given, so "a" gives (a*|(?:\[a*\])).
        return "(<content>*|(?:\\[<content>*\\]))".replace("<content>", content);
    }

    public static String startEnd(String content) {
        return "^<content>$".replace("<content>", content);
    }

    /**
     * With grouping false the group does not capture, so optionalOne("x", false) gives (?:x)?.
     */
    public static String optionalOne(String content, boolean grouping) {
        return "(<suppressgrouping><content>)?".replace("<suppressgrouping>", grouping ? "" : "?:").replace("<content>", content);
    }

    public static String group(String content) {
        return "(<content>)".replace("<content>", content);
    }

    public static String any(String content) {
        // The quantifier applies only to the last unit of content, so any("ab") gives ab*. Wrap
        // longer content with group first.
        return "<content>*".replace("<content>", content);
    }

    public static String atLeastOne(String content) {
        return "<content>+".replace("<content>", content);
    }

    public static String number() {
        // Matches a single digit. Combine it with atLeastOne to match a number of any length.
        return "\\d";
    }
}
