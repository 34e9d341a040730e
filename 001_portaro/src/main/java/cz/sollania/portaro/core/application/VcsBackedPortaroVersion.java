/*
 * Immutable version built from version-control data: the raw version string, commit abbreviation,
 * date, branch and last commit message. The static factories compute the business version and both
 * human-readable strings once, so the getters only return stored fields.
 * createFromGitVersionStrings parses the date text and then delegates to of.
 */
package cz.sollania.portaro.core.application;

import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.licence.BusinessVersion;
import cz.sollania.portaro.licence.EnumeratedBusinessVersion;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class VcsBackedPortaroVersion implements VcsPortaroVersion {
    
    private static final DateFormat VERSION_HUMAN_READABLE_DATE_FORMAT = CatalogConstants.DATETIME_WITHOUT_SECONDS_FORMAT;
    
    public static final String BRANCH_DEVELOP = "develop";
    
    public static VcsBackedPortaroVersion of(@NonNull String value, String commitAbbrev, Date versionDate, String versionBranch, String lastCommitMessage) {
        BusinessVersion businessVersion = EnumeratedBusinessVersion.fromFullVersionString(value);
        
        // For value 2.3.1, branch develop and commit a1b2c3 this yields "2.3.1 [<formatted date>
        // develop a1b2c3]". A null date shows as ?? instead of failing.
        String humanReadableString = String.format(
                "%s [%s %s %s]", 
                value, 
                versionDate != null ? VERSION_HUMAN_READABLE_DATE_FORMAT.format(versionDate) : "??", 
                versionBranch, 
                commitAbbrev);
        
        String humanReadableDetailString = "Last commit message: " + lastCommitMessage;
        
        return new VcsBackedPortaroVersion(value, businessVersion, versionDate, versionBranch, humanReadableString, humanReadableDetailString, lastCommitMessage, commitAbbrev);
    }
    
    /**
     * Takes the date as text in the version-file date format. Text that does not parse is rethrown
     * unchecked as a RuntimeException wrapping the ParseException.
     */
    public static VcsBackedPortaroVersion createFromGitVersionStrings(String versionId, String commitAbbrev, String versionDateString, String versionBranch, @Nullable String lastCommitMessage) {
        try {
            Date versionDate = CatalogConstants.VERSION_FILE_VERSION_DATE_FORMAT.parse(versionDateString);
            
            return of(versionId, commitAbbrev, versionDate, versionBranch, lastCommitMessage);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
    
    
    @Getter
    @NonNull String value;
    
    @Getter
    @NonNull BusinessVersion businessVersion;
    
    /**
     * May be null when the version is built through of, and getDate then returns null.
     */
    Date versionDate;
    
    String versionBranch;
    
    String humanReadableString;
    
    String humanReadableDetailString;
    
    String lastCommitMessage;
    
    @Getter
    String commitAbbrev;
    
    @Override
    public Date getDate() {
        return versionDate;
    }
    
    @Override
    public String getBranch() {
        return versionBranch;
    }
    
    @Override
    public String getLastCommitMessage() {
        return lastCommitMessage;
    }
    
    @Override
    public Text getText() {
        // The localized text is the same precomputed human-readable string, wrapped as native
        // text.
        return Texts.ofNative(getHumanReadableString());
    }
    
    @Override
    public String getHumanReadableString() {
        return humanReadableString;
    }
    
    @Override
    public String getHumanReadableDetailString() {
        return humanReadableDetailString;
    }
    
    @Override
    public String toString() {
        return "Version " + getHumanReadableString();
    }
    
    /**
     * Orders by version date only, so two versions with equal dates compare as equal even if their
     * values differ.
     */
    @Override
    public int compareTo(PortaroVersion o) {
        return getDate().compareTo(o.getDate());
    }

}
