package cz.sollania.portaro.resourcesupdate.migrationto20;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keywords in print definitions (DEF_TISKSEST.DEF_LL).
 */
public class DefTisksestMigrationHelper {

    /**
     * Replaces the keyword where it stands as a whole name, not where it is only a part of a
     * longer name; the content is returned unchanged when there is no such place.
     */
    public static String convertKeyword(String content, String oldKeyword, String newKeyword) {
        Pattern wholeName = Pattern.compile("(?<![\\w.])" + Pattern.quote(oldKeyword) + "(?![\\w])");
        return wholeName.matcher(content).replaceAll(Matcher.quoteReplacement(newKeyword));
    }
}
