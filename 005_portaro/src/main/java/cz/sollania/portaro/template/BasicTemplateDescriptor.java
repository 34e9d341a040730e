/*
 * Holds a template as directory, name without extension and extension, and rebuilds its id,
 * filename and type from these parts. The two parse methods split an id at its last slash and a
 * filename at its last dot.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import lombok.NonNull;
import lombok.Value;

@Value
public class BasicTemplateDescriptor implements TemplateDescriptor {

    public static final String DIRECTORY_SEPARATOR = "/";
    public static final String EXTENSION_SEPARATOR = ".";
    public static final String TYPE_SEPARATOR = ".";

    @NonNull String directory;

    @NonNull String filenameWithoutExtension;

    @NonNull String extension;

    /**
     * @param id "{adresář}/{název}.{přípona}", adresář může mít více úrovní a začínat lomítkem
     */
    public static BasicTemplateDescriptor parse(@NonNull String id) {
        // Only one leading slash is removed, so "/html/loans-csv.kratke.vtl" gives directory
        // "html" and filename "loans-csv.kratke.vtl".
        String trimmed = id.startsWith(DIRECTORY_SEPARATOR) ? id.substring(1) : id;
        int lastSlash = trimmed.lastIndexOf(DIRECTORY_SEPARATOR);
        // A missing slash (-1) or a slash at index 0 would leave no directory, so both are
        // rejected.
        if (lastSlash <= 0) {
            throw new IllegalArgumentException("Invalid template id \"%s\", must be in form directory/filename.extension".formatted(id));
        }
        return parse(trimmed.substring(0, lastSlash), trimmed.substring(lastSlash + 1));
    }

    public static BasicTemplateDescriptor parse(@NonNull String directory, @NonNull String filename) {
        // The split is at the last dot, so "loans-csv.kratke.vtl" gives name "loans-csv.kratke"
        // and extension "vtl".
        int lastDot = filename.lastIndexOf(EXTENSION_SEPARATOR);
        if (lastDot < 0) {
            throw new IllegalArgumentException("Invalid template filename \"%s\", must be in form filename.extension".formatted(filename));
        }
        return new BasicTemplateDescriptor(directory, filename.substring(0, lastDot), filename.substring(lastDot + 1));
    }

    @Override
    public String getId() {
        return directory + DIRECTORY_SEPARATOR + getFilename();
    }

    @Override
    public String getFilename() {
        return filenameWithoutExtension + EXTENSION_SEPARATOR + extension;
    }

    @Override
    public String getType() {
        // The split is at the first dot, so the type of "loans-csv.kratke" is "loans-csv". A name
        // without a dot is its own type.
        int typeEnd = filenameWithoutExtension.indexOf(TYPE_SEPARATOR);
        return typeEnd < 0 ? filenameWithoutExtension : filenameWithoutExtension.substring(0, typeEnd);
    }

    @Override
    public Text getText() {
        return Texts.ofNative(filenameWithoutExtension);
    }

    @Override
    public String toString() {
        return getId();
    }
}
