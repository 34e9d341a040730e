package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.file.FileUtils;

import org.springframework.boot.web.server.MimeMappings;

public class ContentTypeUtils {

    private static final MimeMappings MIME_MAPPINGS;

    private static final String DEFAULT_MIME = "application/octet-stream";

    static {
        // A lazy copy lets the entries below be added without changing the shared
        // MimeMappings.DEFAULT.
        MIME_MAPPINGS = MimeMappings.lazyCopy(MimeMappings.DEFAULT);
        MIME_MAPPINGS.add("ris", "application/x-research-info-systems");
        MIME_MAPPINGS.add("svg", "image/svg+xml");
    }

    /**
     * Detects MIME type of the file according to its filename.
     * @param filename Filename
     * @return MIME type or application/octet-stream if no known extension found
     */
    public static String getContentTypeForFilename(String filename) {
        // The extension is looked up as parsed, so matching depends on FileUtils' case handling. A
        // missing extension or an unmapped one gives application/octet-stream.
        return FileUtils
            .tryParseExtension(filename)
            .map(MIME_MAPPINGS::get)
            .orElse(DEFAULT_MIME);
    }
}
