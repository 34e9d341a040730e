/*
 * Checks how a downloaded cover is judged and stored. Bytes are first wrapped in ImageData and
 * tested for validity. A valid image is re-encoded through ImageUtils, and the stored bytes are
 * then read back to confirm their size and content type. FileExtensionDetector derives the
 * extension from the bytes alone, and a loaded file pairs a header with its data.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.image.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Pravidla stažené obálky: neplatná data se neuloží, platný obrázek se uloží jako JPEG
 * a název souboru obálky dostane příponu podle obsahu.
 */
class CoverImageRulesTest {

    /**
     * Builds an in-memory PNG of the given size so the tests need no image files on disk.
     */
    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // One pixel gets a non-opaque alpha, so the source image carries transparency, which JPEG
        // has no channel for; the stored bytes must still decode.
        image.setRGB(0, 0, 0x80FF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    void downloadedNonImageIsNotValidCover() {
        // Both an empty array and an HTML error page, such as a server may return instead of an
        // image, must be rejected before anything is stored.
        assertFalse(ImageData.ofBytes(new byte[0]).isValid());
        assertFalse(ImageData.ofBytes("<html>Not found</html>".getBytes(StandardCharsets.UTF_8)).isValid());
    }

    @Test
    void validCoverIsStoredAsJpegWithJpgExtension() throws Exception {
        ImageData downloaded = ImageData.ofBytes(png(3, 2));
        assertTrue(downloaded.isValid());

        // The stored bytes come from re-encoding the decoded image, not from the downloaded PNG
        // bytes, so the checks below test the conversion result.
        byte[] stored = ImageUtils.extractDataFromImage(downloaded.toBufferedImage());

        BufferedImage reread = ImageIO.read(new ByteArrayInputStream(stored));
        assertEquals(3, reread.getWidth());
        assertEquals(2, reread.getHeight());
        // Expects "jpg" from the stored bytes even though the source was PNG.
        assertEquals("jpg", new FileExtensionDetector().guessExtension(new ByteArrayInputStream(stored)).orElseThrow());
    }

    @Test
    void extensionIsDetectedByContentNotByName() throws Exception {
        FileExtensionDetector detector = new FileExtensionDetector();
        assertEquals("png", detector.guessExtension(new ByteArrayInputStream(png(1, 1))).orElseThrow());
        // Only the leading "%PDF" header decides here; there is no file name to go by.
        assertEquals("pdf", detector.guessExtension(new ByteArrayInputStream("%PDF-1.7\n".getBytes(StandardCharsets.US_ASCII))).orElseThrow());
        // Content with no known signature yields an empty Optional rather than a guessed
        // extension.
        assertTrue(detector.guessExtension(new ByteArrayInputStream("plain text".getBytes(StandardCharsets.US_ASCII))).isEmpty());
    }

    @Test
    void loadedFileKeepsHeaderAndData() throws Exception {
        byte[] data = png(1, 1);
        // The header's name says PNG and its size equals the data length; the loaded file must
        // report the IMAGE form and return exactly the same bytes.
        IdentifiedFileImpl header = IdentifiedFileImpl.createNewFile("cover_5.png", data.length, 1);
        ByteArrayLoadedIdentifiedFile loaded = new ByteArrayLoadedIdentifiedFile(header, data);
        assertTrue(loaded.hasForm(cz.sollania.portaro.commons.file.FileViewForm.IMAGE));
        assertArrayEquals(data, loaded.getInputStream().readAllBytes());
    }
}
