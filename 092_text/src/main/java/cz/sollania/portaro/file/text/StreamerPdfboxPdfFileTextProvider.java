/*
 * Extracts the text of PDF files. supports accepts files that have the PDF form. getText loads the
 * whole file data into a byte array through the injected streamer, parses it with PDFBox and
 * strips the text of every page into one string.
 */
package cz.sollania.portaro.file.text;

import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.file.IdentifiedFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * The text of a PDF file, extracted from all its pages with PDFBox.
 */
@RequiredArgsConstructor
public class StreamerPdfboxPdfFileTextProvider implements FileTextProvider {

    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return file.hasForm(FileViewForm.PDF);
    }

    @Override
    public @NonNull String getText(@NonNull IdentifiedFile file) {
        // The file must already have an id; a file without one fails here with a
        // NullPointerException before any data is read.
        byte[] data = FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, Objects.requireNonNull(file.getId()));
        // The try-with-resources closes the parsed document even when stripping fails.
        try (PDDocument document = PDDocument.load(data)) {
            return new PDFTextStripper().getText(document);
        } catch (IOException e) {
            // A load or parse IOException is rethrown unchecked, with the file id in the message.
            throw new UncheckedIOException("Cannot extract text of PDF file %s".formatted(file.getId()), e);
        }
    }
}
