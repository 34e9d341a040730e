/*
 * Guesses a filename extension from a stream's leading bytes. The JDK content-type sniffer is
 * tried first; if it returns nothing, or a type with no mapped extension, a local header check
 * covers PDF, WebP, BMP and TIFF. The type found is then mapped to one of nine extensions. The
 * passed stream is closed when done.
 */
package cz.sollania.portaro.file;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.Optional;

/**
 * Odhadne příponu souboru podle jeho obsahu (magic bytes).
 */
public class FileExtensionDetector {

    private static final Map<String, String> EXTENSIONS_BY_CONTENT_TYPE = Map.of(
            "image/jpeg", "jpg",
            "image/png", "png",
            "image/gif", "gif",
            "image/bmp", "bmp",
            "image/tiff", "tiff",
            "image/webp", "webp",
            "application/pdf", "pdf",
            "application/xml", "xml",
            "text/html", "html"
    );

    public Optional<String> guessExtension(InputStream inputStream) {
        // Sniffing needs mark/reset, so a stream without it is wrapped in a buffer; either way,
        // try-with-resources closes the caller's stream.
        try (InputStream is = inputStream.markSupported() ? inputStream : new BufferedInputStream(inputStream)) {
            String contentType = URLConnection.guessContentTypeFromStream(is);
            // This also replaces a type that was recognised but has no mapping, such as
            // audio/x-wav for a WebP file.
            if (contentType == null || !EXTENSIONS_BY_CONTENT_TYPE.containsKey(contentType)) {
                contentType = guessByHeader(is);
            }
            // A type with no mapping gives an empty Optional, because Optional.map turns a null
            // result into empty.
            return Optional.ofNullable(contentType).map(EXTENSIONS_BY_CONTENT_TYPE::get);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Formáty, které {@link URLConnection#guessContentTypeFromStream} nezná (WebP, soubor RIFF, bere za audio/x-wav).
     */
    private static String guessByHeader(InputStream is) throws IOException {
        // The mark limit of 16 covers the 12 bytes read. readNBytes returns fewer bytes for a
        // shorter stream, so each check first tests the length.
        is.mark(16);
        byte[] header = is.readNBytes(12);
        is.reset();
        if (header.length >= 4 && header[0] == '%' && header[1] == 'P' && header[2] == 'D' && header[3] == 'F') {
            return "application/pdf";
        }
        if (header.length >= 12 && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
                && header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P') {
            return "image/webp";
        }
        if (header.length >= 2 && header[0] == 'B' && header[1] == 'M') {
            return "image/bmp";
        }
        // Accepts both the "II" and the "MM" byte-order form of a TIFF header.
        if (header.length >= 4 && ((header[0] == 'I' && header[1] == 'I' && header[2] == 42 && header[3] == 0)
                || (header[0] == 'M' && header[1] == 'M' && header[2] == 0 && header[3] == 42))) {
            return "image/tiff";
        }
        return null;
    }
}
