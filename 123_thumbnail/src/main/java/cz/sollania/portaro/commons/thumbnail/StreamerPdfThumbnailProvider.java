/*
 * Renders the first page of a PDF as the thumbnail. supports accepts files with the PDF view form.
 * getThumbnail loads the whole file, opens it with PDFBox, renders page 0 in RGB at the set DPI
 * and encodes the image with ImageUtils.
 */
package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.image.ImageUtils;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.file.IdentifiedFile;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * The thumbnail of a PDF file is its first page, rendered with PDFBox.
 */
@RequiredArgsConstructor
public class StreamerPdfThumbnailProvider implements ThumbnailProvider {

    /** Enough for a sharp page of a few hundred pixels, which a wrapping provider scales down. */
    private static final float RENDER_DPI = 72;

    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return file.hasForm(FileViewForm.PDF);
    }

    @Override
    public @NonNull ImageData getThumbnail(@NonNull IdentifiedFile file) {
        byte[] data = FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, Objects.requireNonNull(file.getId()));
        // try-with-resources closes the document on every path, including the no-page exception.
        try (PDDocument document = PDDocument.load(data)) {
            // An empty document is rejected before rendering, so the error names the file.
            if (document.getNumberOfPages() == 0) {
                throw new IllegalStateException("PDF file %s has no page".formatted(file.getId()));
            }
            // At 72 DPI one PDF point becomes one pixel, so an A4 page of 595 by 842 points gives
            // an image of about 595 by 842 pixels; RGB drops any alpha channel.
            BufferedImage page = new PDFRenderer(document).renderImageWithDPI(0, RENDER_DPI, ImageType.RGB);
            return ImageData.ofBytes(ImageUtils.extractDataFromImage(page));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot render first page of PDF file %s".formatted(file.getId()), e);
        }
    }
}
