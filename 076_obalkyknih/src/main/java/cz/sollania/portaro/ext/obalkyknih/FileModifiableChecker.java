/*
 * Decides whether a stored file may be rewritten automatically. A file with an assigned processing
 * service always passes. Any other file passes only when its last modifier is absent or equals one
 * of three configured user ids, and its source names one of three cover hosts or its link matches
 * ObalkyknihConfig.OBALKYKNIH_PATTERN. The user ids are read from their providers on every check.
 */
package cz.sollania.portaro.ext.obalkyknih;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.file.IdentifiedFile;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FileModifiableChecker {

    @NonNull private final Provider<@NonNull Integer> portaroUserIdProvider;
    @NonNull private final Provider<@NonNull Integer> appserverUserIdProvider;
    @NonNull private final Provider<@NonNull Integer> suUserIdProvider;

    /**
     * @return true iff the given file should be changed by obalkyknih service - downloaded, updated, modified
     */
    public boolean isFileProgrammaticallyModifiable(@NonNull IdentifiedFile file) {
        // files with an assigned processing service are always modifiable
        return (file.getService() != null)
                // for older files downloaded by obalkyknih service
                // we have to check link and source fields
                || legacyIsFileModifiable(file);
    }

    private boolean legacyIsFileModifiable(IdentifiedFile file) {
        // The modifier test comes first, so a file last edited by any other user is kept even when
        // its source points at a cover host.
        return lastChangeByApp(file) && (
                sourceFromObalkyknih(file)
                || linkFromObalkyknih(file)
                || sourceFromGoogleBooks(file)
                || sourceFromOpenLibrary(file)
        );
    }

    private boolean linkFromObalkyknih(IdentifiedFile file) {
        if (file.getLink() == null) return false;
        // matches() requires the whole link to fit the pattern, unlike the substring tests on the
        // source.
        return ObalkyknihConfig.OBALKYKNIH_PATTERN.matcher(file.getLink()).matches();
    }

    private boolean sourceFromObalkyknih(IdentifiedFile file) {
        if (file.getSource() == null) return false;
        // Plain substring match, so any source text containing this host name passes, wherever it
        // appears.
        return file.getSource().contains("obalkyknih.cz");
    }

    private boolean sourceFromGoogleBooks(IdentifiedFile file) {
        if (file.getSource() == null) return false;
        return file.getSource().contains("books.google.com");
    }

    private boolean sourceFromOpenLibrary(IdentifiedFile file) {
        if (file.getSource() == null) return false;
        return file.getSource().contains("covers.openlibrary.org");
    }

    private boolean lastChangeByApp(IdentifiedFile file) {
        Integer lastModifierId = file.getLastModifierUserId();
        // A file with no recorded modifier counts as changed by the application. equals is used
        // because comparing boxed Integer values with == would test identity.
        return lastModifierId == null
                || portaroUserIdProvider.get().equals(lastModifierId)
                || appserverUserIdProvider.get().equals(lastModifierId)
                || suUserIdProvider.get().equals(lastModifierId);
    }
}
