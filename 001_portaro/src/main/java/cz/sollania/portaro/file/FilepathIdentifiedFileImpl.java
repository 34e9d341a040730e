/*
 * Adds a blob-directory path to an existing file header. The header is held by reference, not
 * copied, so setters called through this object change that same header.
 */
package cz.sollania.portaro.file;

import lombok.NonNull;
import lombok.experimental.Delegate;

/**
 * Hlavička souboru s cestou k jeho datům v adresáři blobů.
 */
public class FilepathIdentifiedFileImpl implements FilepathIdentifiedFile {

    @Delegate(types = IdentifiedFile.class)
    @NonNull private final IdentifiedFile header;

    @NonNull private final String filepath;

    public FilepathIdentifiedFileImpl(@NonNull IdentifiedFile header, @NonNull String filepath) {
        this.header = header;
        this.filepath = filepath;
    }

    @Override
    public String getFilepath() {
        return filepath;
    }

    @Override
    public String toString() {
        // Prints the header's own text followed by the path in parentheses.
        return header + " (" + filepath + ")";
    }
}
