/*
 * Maps a filename's extension to a MIME type, using Spring Boot's default mappings plus an entry
 * for "ris".
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.file.FileUtils;

import org.springframework.boot.web.server.MimeMappings;

public class ContentTypeUtils {

    private static final MimeMappings MIME_MAPPINGS;
    static { 
        // lazyCopy gives a separate mapping, so the add below leaves MimeMappings.DEFAULT
        // untouched.
        MIME_MAPPINGS = MimeMappings.lazyCopy(MimeMappings.DEFAULT);
        MIME_MAPPINGS.add("ris", "application/x-research-info-systems");
    }

    private static final String DEFAULT_MIME = "application/octet-stream"; 

    public static String getContentTypeForFilename(final String filename) {
        // An extension-less name, or an extension with no mapping (get returns null, so map is
        // empty), falls back to application/octet-stream.
        return FileUtils.tryParseExtension(filename)
            .map(MIME_MAPPINGS::get)
            .orElse(DEFAULT_MIME);
    }

}
