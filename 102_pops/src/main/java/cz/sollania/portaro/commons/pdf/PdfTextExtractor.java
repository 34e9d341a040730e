/*
 * Wraps an open iText PdfDocument and joins the extracted text of all its pages into one string.
 */
package cz.sollania.portaro.commons.pdf;

import com.itextpdf.kernel.pdf.PdfDocument;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Text of a PDF document, page by page (iText's text extraction).
 */
@RequiredArgsConstructor
public class PdfTextExtractor {

    @NonNull private final PdfDocument document;

    public String extractAllPages() {
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, so the loop runs from 1 through the page count inclusive.
        // Pages are appended with no separator between them.
        for (int page = 1; page <= document.getNumberOfPages(); page++) {
            text.append(com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor.getTextFromPage(document.getPage(page)));
        }
        // strip trims only the ends of the joined text.
        return text.toString().strip();
    }
}
