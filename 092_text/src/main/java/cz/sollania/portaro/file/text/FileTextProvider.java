package cz.sollania.portaro.file.text;

import cz.sollania.portaro.file.IdentifiedFile;

import lombok.NonNull;

/**
 * Gives the text of a stored file (e.g. extracted from a PDF).
 */
public interface FileTextProvider {

    /**
     * Whether this provider can give the text of the file (e.g. by its type).
     */
    boolean supports(@NonNull IdentifiedFile file);

    @NonNull
    String getText(@NonNull IdentifiedFile file);
}
